// Stand-in for PrettyDialog's button callback (libs.mjn.prettydialog): run when its button is
// clicked. A Java interface, so Kotlin callers may pass a lambda.
package libs.mjn.prettydialog;

public interface PrettyDialogCallback {
    void onClick();
}
