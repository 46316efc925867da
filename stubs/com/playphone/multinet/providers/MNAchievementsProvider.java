// Stand-in for the PlayPhone MultiNet SDK (replaces its achievements provider): not the vendor's
// code; the game has no achievements.
package com.playphone.multinet.providers;

public class MNAchievementsProvider {

	public static class GameAchievementInfo {
		public int id;
		public String name;
	}

	public GameAchievementInfo[] getGameAchievementsList() {
		return new GameAchievementInfo[0];
	}
}
