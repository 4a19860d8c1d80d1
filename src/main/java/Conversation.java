/*
 * Opens a separate window for a private chat with one user: a read-only transcript, a text field
 * and a send button. Sending prefixes the text with App.username, passes it and the partner's name
 * to Client.privateMessage, and echoes it into the transcript. Incoming lines arrive from Client
 * through updateMessages.
 */
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.stage.Stage;

public class Conversation {
	Stage stage;
	Client client;
	TextArea messageList;
	String username;
	/**
	 * The window is shown as soon as it is built. Callers store the instance in
	 * MainLobby.privateMessageWindows and call show() to bring it back.
	 */
	Conversation(String username,Client client){
		this.client = client;
		this.username = username;
		BorderPane  border = new BorderPane();
		Text title = new Text(username);
	    StackPane stack = new StackPane();
	    stack.setPadding(new Insets(15, 12, 15, 12));
	    title.prefWidth(800);
	    title.setTextAlignment(TextAlignment.CENTER);
	    title.setFont(new Font(24));
	    stack.getChildren().add(title);
		border.setTop(stack);
		
		HBox hbox = new HBox();
	    hbox.setPadding(new Insets(15, 12, 15, 12));
	    hbox.setSpacing(10);
	    final TextField messageTextField = new TextField();
	    messageTextField.setPrefSize(600, 20);
	    Button sendButton = new Button("Send message");
	    sendButton.setOnAction(new EventHandler<ActionEvent>() {
	        @Override
	        public void handle(ActionEvent e) {
	        	// The "name: text" string is built before the field is cleared and is both sent
	        	// and echoed, so the sender sees exactly what was sent. An empty field still sends
	        	// "name: ".
	        	String message = App.username+": "+messageTextField.getText();
	        	client.privateMessage(message,username);
	        	messageTextField.setText("");
	        	updateMessages(message);
	        }
	    });
	    sendButton.setPrefSize(200, 20);
	    hbox.getChildren().addAll(messageTextField, sendButton);
	    
	    border.setBottom(hbox);
	    ScrollPane scroll = new ScrollPane();
	    scroll.setFitToHeight(true);
	    scroll.setFitToWidth(true);
	    scroll.setPadding(new Insets(15, 12, 15, 12));
	    messageList = new TextArea();
	    messageList.setText("");
	    messageList.setEditable(false);
	    messageList.setWrapText(true);
	    messageList.setPrefSize(525, 500);
	    scroll.setContent(messageList);
		border.setCenter(scroll);
		// Each Conversation owns its own Stage, separate from the primary stage.
		stage = new Stage();
		stage.setResizable(false);
		stage.setTitle("Conversation | "+username);
		stage.setScene(new Scene(border,800,600));
		stage.show();
	}
	public void updateMessages(String text){

		 // Adds one line per call; text that already contains newlines spans several lines.
		 messageList.appendText(text+"\n");
		
	}
	public void show(){
		stage.show();
	}
	
	
}
