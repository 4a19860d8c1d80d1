/*
 * Drives the chat client end to end against a Node stub server, which runs as a child process on a
 * free port, with raw socket.io peers acting as other users. The tests run in Order sequence and
 * share static state: one App, its Stage, peer bob's socket and every event bob receives. UI reads
 * and clicks go through fx so they run on the FX thread, and waitFor polls such checks for about
 * ten seconds.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

// What a user does, in order, in one JVM: MainLobby keeps its layout in static fields, so one login only.
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AppTest {
	static Process server;
	static String url;
	static App app = new App();
	static Stage stage;
	static Socket bob;
	static List<String> bobGot = new CopyOnWriteArrayList<>();

	@BeforeAll
	static void start() throws Exception {
		int port;
		// Port 0 asks the OS for a free port, which is read and then released so the Node server
		// can bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		server = new ProcessBuilder("node", "stubs/server.js", "" + port).redirectErrorStream(true).start();
		// Blocks until the server's first line; stderr is merged in, so a startup crash shows up
		// in the failed assertion's message.
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		assertTrue(line != null && line.contains("listening"), line);
		url = "http://127.0.0.1:" + port;
		System.setProperty("server.url", url);
		// Starts the FX toolkit without launching an Application, so runLater works and App.start
		// can be called by hand.
		Platform.startup(() -> {});
		bob = peer("bob", bobGot);
		// Sent before the app exists, so the lobby must later show it as history.
		bob.emit("message", "bob: earlier");
	}

	@AfterAll
	static void stop() {
		server.destroy();
	}

	/**
	 * Logs in a raw socket.io user and records each listed event as its name plus its arguments,
	 * for example "loggedIn [bob]". It returns only after the server confirms the login.
	 */
	static Socket peer(String name, List<String> got) throws Exception {
		Socket s = IO.socket(url);
		for (String event : new String[] {"loggedIn", "users", "message", "privateMessage"}) {
			// Attached before connect so no event is missed; callbacks run off the test thread,
			// hence the concurrent list.
			s.on(event, args -> got.add(event + " " + Arrays.toString(args)));
		}
		s.connect();
		s.emit("register", name + ",pw");
		s.emit("login", name + ",pw");
		waitFor(() -> got.contains("loggedIn [" + name + "]"));
		return s;
	}

	static <T> T fx(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		Platform.runLater(task);
		// The call itself can throw, which surfaces here as an ExecutionException.
		return task.get(10, TimeUnit.SECONDS);
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// The condition runs on the FX thread, so control state is read there and not raced from
		// the test thread.
		while (!fx(condition)) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(50);
		}
	}

	static Stage window(String title) {
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && title.equals(((Stage) w).getTitle())) {
				return (Stage) w;
			}
		}
		return null;
	}

	static Button button(Stage s, String text) {
		// Looks up nodes by CSS class, so nested buttons are found too; the first label match
		// wins.
		for (Node n : s.getScene().getRoot().lookupAll(".button")) {
			if (((Button) n).getText().equals(text)) {
				return (Button) n;
			}
		}
		return null;
	}

	// Types the texts into the window's text fields in order, then clicks the button.
	static void type(Stage s, String buttonText, String... texts) throws Exception {
		fx(() -> {
			// PasswordField also carries the text-field class, so on the login form the second
			// text lands in the password box.
			Node[] fields = s.getScene().getRoot().lookupAll(".text-field").toArray(new Node[0]);
			for (int i = 0; i < texts.length; i++) {
				((TextField) fields[i]).setText(texts[i]);
			}
			button(s, buttonText).fire();
			return null;
		});
	}

	@Test
	@Order(1)
	void startShowsLoginScreenAndConnects() throws Exception {
		fx(() -> {
			stage = new Stage();
			app.start(stage);
			return null;
		});
		waitFor(() -> window("Login") == stage && button(stage, "Register") != null);
		// Connection may lag behind showing the window, so it is polled separately.
		waitFor(() -> app.client.socket.connected());
	}

	@Test
	@Order(2)
	void registerTakesANameOnce() throws Exception {
		type(stage, "Register", "me", "secret");
		waitFor(() -> window("Registered") != null);
		// Registering the same name a second time must give a Register Error window.
		type(stage, "Register", "me", "secret");
		waitFor(() -> window("Register Error") != null);
	}

	@Test
	@Order(3)
	void loginNeedsTheRightPassword() throws Exception {
		type(stage, "Login", "me", "wrong");
		waitFor(() -> window("Login Error") != null);
		// A failed login must leave the stage on the login form.
		assertEquals("Login", fx(() -> stage.getTitle()));
		// A lobby line that comes before the lobby, on the socket's thread as from the server, waits for it.
		app.client.socket.listeners("message").get(0).call("early");
		type(stage, "Login", "me", "secret");
		waitFor(() -> window("Main Lobby") == stage);
		// Once the lobby shows, the queued "early" line and then bob's earlier post must appear
		// first, within one second.
		long shown = System.currentTimeMillis();
		waitFor(() -> MainLobby.messageList.getText().startsWith("early\nbob: earlier\n"));
		assertTrue(System.currentTimeMillis() - shown < 1000, "history came late");
	}

	@Test
	@Order(4)
	void userListFollowsOtherUsers() throws Exception {
		// The list holds other users only; this client's own name "me" is left out.
		waitFor(() -> MainLobby.userList.getItems().equals(List.of("bob")));
		Socket carol = peer("carol", new CopyOnWriteArrayList<>());
		waitFor(() -> MainLobby.userList.getItems().equals(List.of("bob", "carol")));
		// Dropping carol's socket alone, with no logout, must take her off the list.
		carol.disconnect();
		waitFor(() -> MainLobby.userList.getItems().equals(List.of("bob")));
	}

	@Test
	@Order(5)
	void lobbyChat() throws Exception {
		type(stage, "Send message", "hello all");
		// Outgoing lobby lines get the logged-in name as a prefix, so bob receives "me: hello
		// all".
		waitFor(() -> bobGot.contains("message [me: hello all]"));
		bob.emit("message", "bob: hi");
		waitFor(() -> MainLobby.messageList.getText().contains("bob: hi\n"));
	}

	@Test
	@Order(6)
	void privateMessages() throws Exception {
		fx(() -> {
			// Selecting and firing share one FX task, so the button sees the selection.
			MainLobby.userList.getSelectionModel().select("bob");
			button(stage, "Message User").fire();
			return null;
		});
		waitFor(() -> window("Conversation | bob") != null);
		type(window("Conversation | bob"), "Send message", "psst");
		waitFor(() -> bobGot.contains("privateMessage [me, me: psst]"));
		Socket dave = peer("dave", new CopyOnWriteArrayList<>());
		// No conversation with dave is open, so his incoming message must open one and land in its
		// list.
		dave.emit("privateMessage", "dave: hey", "me");
		waitFor(() -> window("Conversation | dave") != null
				&& MainLobby.privateMessageWindows.get("dave").messageList.getText().contains("dave: hey"));
	}

	@Test
	@Order(7)
	void closingDisconnects() throws Exception {
		// Cleared so that only the users updates sent after this disconnect are checked.
		bobGot.clear();
		fx(() -> {
			app.stop();
			return null;
		});
		// Passes once bob gets a users list that no longer holds the quoted name "me".
		waitFor(() -> bobGot.stream().anyMatch(e -> e.startsWith("users") && !e.contains("\"me\"")));
	}
}
