/*
 * Callback type whose single method performs one action against the given script state.
 */
package framework.script;

public interface ScriptAction {
	public void execute(final ScriptState state);
}
