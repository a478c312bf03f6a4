package oracle.ord.media.annotator.gui.utils;

/**
 * Called when an AnnotatorButton is pressed.
 */
public interface AnnotatorButtonListener
{
	public void buttonPressed();
}
