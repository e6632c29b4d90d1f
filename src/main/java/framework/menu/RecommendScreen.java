package framework.menu;

import framework.NullSystem;
import framework.SimpleGame;

/**
 * The "more games" screen (SimpleGame.moreRecommend). SimpleGame only routes touches to it while it
 * is the current subsystem; the title opens more games through the billing SDK instead, so the
 * screen itself does nothing.
 */
public final class RecommendScreen extends NullSystem {
	public SimpleGame game;

	public RecommendScreen(SimpleGame game) {
		this.game = game;
	}
}
