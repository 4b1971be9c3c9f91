/**
 * A neutral object (bystander, story holder): it runs its script, walks when a script moves it,
 * and otherwise stands. It cannot be hurt or thrown.
 */
public class XNpc extends XObject {
	public static final byte ST_STAND = 0;

	public XNpc() {
	}

	public boolean action() {
		// Only when no script or scripted move holds it: once a non-stand action plays through, it
		// goes back to standing.
		if (!scanScript()) {
			if (baseInfo[3] != ST_STAND && isActionOver()) {
				setState(ST_STAND);
			}
		}
		return false;
	}

	public boolean canBeHurt() {
		return false;
	}

	public boolean canBeChucked() {
		return false;
	}
}
