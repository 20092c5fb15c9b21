/*
 * Shows modal error dialogs with no parent window, either for a plain message or for an exception
 * whose full stack trace becomes the message text.
 */
package velridor;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;

/**
 * エラーダイアログ。どちらも閉じられるまで呼び出し元を待たせる。
 */
public class AppDialog {

	/**
	 * エラーメッセージを表示する。
	 */
	public static void errorDialog(String message) {
		JOptionPane.showMessageDialog(null, message, "エラー", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * 例外のスタックトレースを表示する。
	 */
	public static void stackTraceDialog(Exception e) {
		StringWriter writer = new StringWriter();
		// The trace goes into the in-memory writer, so the dialog shows the same text that
		// printStackTrace would write to standard error.
		e.printStackTrace(new PrintWriter(writer));
		errorDialog(writer.toString());
	}
}
