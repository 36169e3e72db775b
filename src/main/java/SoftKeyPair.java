/**
 * The labels of the two soft keys and the action each one sends.
 */
public class SoftKeyPair {

	public String leftText;
	/**
	 * The left soft key's label and the byte action it sends; each side has a label and an action,
	 * set together.
	 */
	public byte leftAction;
	public String rightText;
	public byte rightAction;

	public SoftKeyPair(String leftText, byte leftAction, String rightText, byte rightAction) {
		this.leftText = leftText;
		this.leftAction = leftAction;
		this.rightText = rightText;
		this.rightAction = rightAction;
	}
}
