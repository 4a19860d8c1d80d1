/*
 * Builds the lobby scene on the primary stage after login: a logo, the online-user list with a
 * button that opens private chats, the shared transcript and a send row. The controls and the map
 * of open chats are static, so Client's listeners reach them through updateUsers, updateMessages
 * and privateMessageWindows without holding a lobby reference. Client calls these from inside
 * Platform.runLater. The constructor fills the views from App.activeUsers and App.messages, so
 * data received before the lobby existed still appears.
 */
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Stage;

public class MainLobby{
	static Stage primaryStage;
	/**
	 * Created once at class load and shared by every MainLobby; the constructor sets each of its
	 * regions.
	 */
	static BorderPane  border = new BorderPane();
	static Scene scene;
	Client client;
	static TextArea messageList ;
	static ListView userList ;
	/**
	 * Keyed by the other user's name, so there is one Conversation per name. Incoming private
	 * messages and the Message User button share this map.
	 */
	static HashMap<String,Conversation> privateMessageWindows = new HashMap<>();
	static Image image;
	MainLobby(Stage primaryStage,Client client){
		this.client = client;
		// The stage is closed before its title and scene change, then shown again at the end of
		// the constructor.
		primaryStage.close();
		primaryStage.setTitle("Main Lobby");
		// The logo is read from the working directory and try-with-resources closes the stream. On
		// an IOException only a stack trace is printed, and image keeps its earlier value, which
		// is null on the first build.
		try (FileInputStream logo = new FileInputStream("Officon_Logo.png")) {
			image = new Image(logo);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		ImageView imageView = new ImageView(image);
		imageView.setPreserveRatio(true);
		imageView.setFitHeight(46);
	    StackPane stack = new StackPane();
	    stack.setPadding(new Insets(15, 12, 15, 12));
	    stack.getChildren().add(imageView);
		border.setTop(stack);
	
		VBox vbox = new VBox();
		vbox.setPadding(new Insets(15, 12, 15, 12));
		
		Text listtitle = new Text("Online users");
		StackPane liststack = new StackPane();
		liststack.setPadding(new Insets(15, 12, 15, 12));
		liststack.getChildren().add(listtitle);
		
		userList = new ListView();
		for(String user : App.activeUsers){

			userList.getItems().add(user);
		}
		
		userList.setPrefHeight(600);
		
		Button b = new Button("Message User");
		b.setOnAction(new EventHandler<ActionEvent>() {
	        @Override
	        public void handle(ActionEvent e) {
	        	String username = (String)userList.getSelectionModel().getSelectedItem();
	        	// With nothing selected in the list, the click does nothing.
	        	if(username == null){
	        		return;
	        	}
	    
				// Brings back an existing window for that name, or opens a new empty one and
				// records it in the map.
				if(privateMessageWindows.get(username) != null && privateMessageWindows.containsKey(username)){
					privateMessageWindows.get(username).show();
					
				}
				
				else{
					privateMessageWindows.put(username,new Conversation(username,client));

				}
	         
	        }
	    });
		b.setPrefWidth(250);
		vbox.getChildren().addAll(liststack,userList,b);
		border.setLeft(vbox);
	    HBox hbox = new HBox();
	    hbox.setPadding(new Insets(15, 12, 15, 12));
	    hbox.setSpacing(10);
	    final TextField messageTextField = new TextField();
	    messageTextField.setText("");
	    messageTextField.setPrefSize(600, 20);
	    Button sendButton = new Button("Send message");
	    sendButton.setPrefSize(200, 20);
	    sendButton.setOnAction(new EventHandler<ActionEvent>() {
	        @Override
	        public void handle(ActionEvent e) {
	        	// The user's own message is added to App.messages and to the view locally, right
	        	// after it is emitted.
	        	String message = App.username+": "+messageTextField.getText();
	        	client.message(message);
	            App.messages.add(message);
	        	messageTextField.setText("");
	            MainLobby.updateMessages(message);

	        }
	    });
	    hbox.getChildren().addAll(messageTextField, sendButton);
	    border.setBottom(hbox);
	    ScrollPane scroll = new ScrollPane();
	    scroll.setFitToHeight(true);
	    scroll.setFitToWidth(true);
	    scroll.setPadding(new Insets(15, 12, 15, 12));
	    messageList = new TextArea();
	    String messages ="";
	    // Rebuilds the transcript from every stored entry, one entry per line.
	    if(App.messages != null){
	    	for(String message : App.messages){
	    		messages += message+"\n";
	    	}
	    }
	    
	    messageList.setText(messages);
	    messageList.setEditable(false);
	    messageList.setWrapText(true);
	    messageList.setPrefSize(525, 500);
	    scroll.setContent(messageList);
		border.setCenter(scroll);
		scene = new Scene(border, 800, 600);
		primaryStage.setScene(scene);
		primaryStage.show();
		// Assigns the static field through the instance.
		this.primaryStage = primaryStage;
	}
	/**
	 * Must run after a lobby has been built, because userList is null until the constructor
	 * creates it. All items are replaced by the current App.activeUsers.
	 */
	public static void updateUsers(){
		 userList.getItems().clear();
		 for(String user : App.activeUsers){
			 userList.getItems().add(user);
		 }
		 userList.refresh();
	}
	public static void updateMessages(String text){
		// Lines that come before the lobby wait in App.messages, which the constructor shows.
		if(messageList != null){
			messageList.appendText(text+"\n");
		}
		
	}
}
