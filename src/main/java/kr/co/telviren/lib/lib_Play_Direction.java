/*
 * Two int codes that select forward or backward playback.
 */
package kr.co.telviren.lib;

/** Playback direction. */
public class lib_Play_Direction {
	public static final int FORWARD = 0;
	public static final int BACKWARD = 1;
}
