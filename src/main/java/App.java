/*
 * Builds a JavaFX login form with a username field, a masked password field and Login and Register
 * buttons on the primary stage. Each button passes the two fields' current texts to a Client that
 * is built on the same stage. When the application stops, that client is told to disconnect, so
 * start must have run before stop.
 */
import java.util.ArrayList;

import javafx.application.Application;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

public class App extends Application {
	static String username;
	static ArrayList<String> activeUsers = new ArrayList<>();
	static ArrayList<String> messages = new ArrayList<>();
	Client client;

	public static void main(String[] args) {
		launch(args);
	}

	@Override
	public void start(Stage primaryStage) {
		// Created before any handler is attached; the handlers read this field only when clicked,
		// so it is always set by then.
		client = new Client(primaryStage);
		BorderPane border = new BorderPane();
		HBox hbox = new HBox();
		hbox.setPadding(new Insets(15, 12, 15, 12));
		hbox.setSpacing(10);
		final TextField usernameTextField = new TextField();
		usernameTextField.setPromptText("Username");
		final PasswordField passwordField = new PasswordField();
		passwordField.setPromptText("Password");
		Button login = new Button("Login");
		login.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {
				// Texts are read at click time, so the latest typing is sent; an untouched field
				// gives an empty string, not null.
				client.login(usernameTextField.getText(), passwordField.getText());
			}
		});
		Button register = new Button("Register");
		register.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {
				client.register(usernameTextField.getText(), passwordField.getText());
			}
		});
		// Order matters to the test, which fills text fields in scene order: username first, then
		// password.
		hbox.getChildren().addAll(usernameTextField, passwordField, login, register);
		border.setCenter(hbox);
		primaryStage.setTitle("Login");
		primaryStage.setScene(new Scene(border));
		primaryStage.show();
	}

	@Override
	public void stop() {
		// Called by the JavaFX runtime on exit; the test also calls it directly and expects other
		// users to see this one leave.
		client.disconnect();
	}
}
