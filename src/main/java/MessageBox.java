/*
 * Shows a small fixed-size, always-on-top window with a title, a text message and an OK button
 * that closes it. The window appears as soon as the constructor runs, so callers don't keep the
 * instance.
 */
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.stage.Stage;

public class MessageBox {
	MessageBox(String title, String message){
		BorderPane border = new BorderPane();
		StackPane stack = new StackPane();
		Text msg = new Text(message);
		stack.getChildren().add(msg);
		StackPane bstack = new StackPane();
		bstack.setPadding(new Insets(0, 12, 30, 12));
		Button btn = new Button("OK");
		btn.setOnAction(new EventHandler<ActionEvent>() {
	        @Override
	        public void handle(ActionEvent e) {
	        	// The handler finds its window through the button's scene, because the local stage
	        	// variable is declared after this handler.
	        	Stage stage = (Stage)btn.getScene().getWindow();
	    		stage.close();
	        }
	    });
		bstack.getChildren().add(btn);
		border.setCenter(stack);
		border.setBottom(bstack);
		Stage stage = new Stage();
		stage.setTitle(title);
		stage.setScene(new Scene(border,300,100));
		stage.setResizable(false);
		stage.setAlwaysOnTop(true);
		stage.show();
	}
}
