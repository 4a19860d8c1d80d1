/*
 * Connects to a Socket.IO server, registers listeners for server events, and provides methods that
 * emit register, login, lobby and private messages. Listeners that touch JavaFX controls or App's
 * shared lists hand that work to Platform.runLater, so it runs on the JavaFX application thread. A
 * successful login builds MainLobby on the stage passed in, and later user-list and message events
 * update that lobby's static views. Every listener is registered before connect() is called at the
 * end of the constructor.
 */
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URI;

import javafx.application.Platform;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Client {

	Socket socket;
	Stage primaryStage;
	/**
	 * Holds this instance because inside the anonymous listeners `this` means the listener; the
	 * listeners pass it to MainLobby and Conversation.
	 */
	Client client = this;
	public Client(Stage primaryStage){
		this.primaryStage = primaryStage;
		// The server address comes from the server.url system property, falling back to the
		// built-in default.
		URI uri = URI.create(System.getProperty("server.url", "http://messaging-server.example"));
		this.socket = IO.socket(uri);
		socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
			  public void call(Object... args) {
			    System.out.println("Connected to server!");
			    socket.emit("hello", " world");
			    
			  }
			});
		socket.on("hello", new Emitter.Listener() {
			public void call(Object... args) {
				// Expects a JSONObject with a string "hello" field; if the field is missing, only
				// a stack trace is printed.
				JSONObject response = (JSONObject)args[0];
				try {
					System.out.println("Hello "+response.getString("hello"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		socket.on("users", new Emitter.Listener() {
			public void call(Object... args) {
				System.out.println(args[0]);
				
				  Platform.runLater(
										
				    new Runnable() {
					@Override
						public void run() {
			
							// The list is cleared first, so it is rebuilt from the full list the
							// server sends rather than added to.
							App.activeUsers.clear();
							JSONArray jsonArray = (JSONArray)args[0];
							// toStringArray returns null only for a null array; for an empty list
							// the view is not refreshed, so the cleared list shows only after the
							// next non-empty one.
							String[] users = toStringArray(jsonArray);
							if(users != null && users.length > 0){
								
								for(int i = 0; i < users.length; i++){
									// Leaves out the current user's own name: ["u1","u2"] with
									// App.username "u2" keeps only "u1".
									if(!users[i].equals(App.username)){
										App.activeUsers.add(users[i]);
									}
								}
								
								MainLobby.updateUsers();
								
							}
							
							
				     }
				   });	
				
				
			}
		});
		
		socket.on("message", new Emitter.Listener() {
			public void call(Object... args) {
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						// Storing the line in App.messages as well means a lobby built later still
						// shows it.
						App.messages.add((String)args[0]);
						MainLobby.updateMessages((String)args[0]);
					}
				});
				
			}
		});
		//Private message received
		socket.on("privateMessage", new Emitter.Listener() {
			public void call(Object... args) {
				System.out.println((String)args[0]);
				System.out.println((String)args[1]);
				
				
				  Platform.runLater(
							
				    new Runnable() {
					@Override
						public void run() {
						// args[0] is the sender's name and args[1] the message text.
						String username = (String)args[0];
						
						// An existing window for the sender is brought back with show(); otherwise
						// a new Conversation is opened, stored under that name and given the first
						// line.
						if(MainLobby.privateMessageWindows.get(username) != null && MainLobby.privateMessageWindows.containsKey(username)){
							MainLobby.privateMessageWindows.get(username).show();
							MainLobby.privateMessageWindows.get(username).updateMessages((String)args[1]);
						}
						
						else{
							MainLobby.privateMessageWindows.put(username,new Conversation((String)args[0],client));
							MainLobby.privateMessageWindows.get(username).updateMessages((String)args[1]);
						}
						
			
				     }
				   });	
				
				
			}
		});
		//Login messages fetched
		socket.on("messages", new Emitter.Listener() {
			public void call(Object... args) {
				String messages = "";
				JSONArray msgs = (JSONArray)args[0];
				// Each entry's "message" string is joined with a newline. A JSONException from
				// getString stops the loop and keeps the lines gathered so far, so three entries
				// whose second lacks "message" yield only the first line.
				for(int i = 0; i < msgs.length();i++){
					try{
						messages += msgs.optJSONObject(i).getString("message")+"\n";
						
					}
					catch(JSONException e){
						break;
					}
				}
				// Copied into a final local because the runnable can only capture effectively
				// final variables, and messages is reassigned in the loop.
				final String history = messages;
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						// The whole history becomes one App.messages entry ending in a newline.
						// The extra newline added when it is shown leaves a blank line after it.
						App.messages.add(history);
						MainLobby.updateMessages(history);
					}
				});
				
			}
		});
		
		socket.on("registered", new Emitter.Listener() {
			public void call(Object... args) {
				System.out.println("Registration successful "+args[0]);
				
				
				 
				 Platform.runLater(
							
					    new Runnable() {
						@Override
							public void run() {
							// MessageBox shows itself in its constructor, so no reference is kept.
							new MessageBox("Registered", "Successfully registered with username '"+(String)args[0]+"'.\n You can log in now!");
				
					     }
					   });
			}
		});
		
		socket.on("registerError", new Emitter.Listener() {
			public void call(Object... args) {
				System.out.println("Couldn't register: "+args[0]);
				
				 Platform.runLater(
							
				    new Runnable() {
					@Override
						public void run() {
						new MessageBox("Register Error", (String)args[0]);
				
				     }
				   });
				 
			}
		});
		
		socket.on("loggedIn", new Emitter.Listener() {
			public void call(Object... args) {
				System.out.println("Login successful "+args[0]);
				 
				 Platform.runLater(
							
				    new Runnable() {
					@Override
						public void run() {
						// The username is set before the lobby is built, because the user-list
						// filter and outgoing messages read App.username.
						App.username = (String)args[0];
						// MainLobby closes the login stage and reuses it for the lobby scene.
						new MainLobby(primaryStage,client);	
				     }
				   });
				 
			}
		});
		
		socket.on("logInError", new Emitter.Listener() {
			public void call(Object... args) {
				System.out.println("Couldn't login: "+args[0]);
				 
				 Platform.runLater(
							
				    new Runnable() {
					@Override
						public void run() {
						new MessageBox("Login Error", (String)args[0]);
				
				     }
				   });
				 
				 
			}
		});
		// Connecting only after every listener is registered means no early event arrives
		// unhandled.
		socket.connect();
	}
	public void register(String username, String password){
		// The name and password are joined by a single comma into one string argument.
		socket.emit("register",username+","+password);
	}
	public void login(String username, String password){
		socket.emit("login",username+","+password);
	}
	public void message(String message){
		socket.emit("message",message);
	}
	public void privateMessage(String message, String to){
		// The text and the recipient's name go as two separate arguments, in that order.
		socket.emit("privateMessage", message,to);
	}
	public void disconnect(){
		socket.disconnect();
	}

    /**
     * Returns null for a null array. Otherwise returns an array of the same length, with each
     * element converted by optString.
     */
    public static String[] toStringArray(JSONArray array) {
        if(array==null)
            return null;

        String[] arr=new String[array.length()];
        for(int i=0; i<arr.length; i++) {
            arr[i]=array.optString(i);
        }
        return arr;
    }
}
