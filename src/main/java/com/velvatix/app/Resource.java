package com.velvatix.app;

/**
 * Playback state shared by the detail pages and BackgroundSoundService: the stream to play, and
 * the id of the item (audio) or live channel (radio) now playing, 0 when none.
 */
public class Resource {

	public static String streaming_link = "";
	public static String streaming_name = "";
	public static int audio_play_id = 0;
	public static int radio_play_id = 0;
}
