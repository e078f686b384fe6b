package kr.co.telviren.lib;

/** Screen layouts, named by screen count (Act_Monitor.getScrModeNum maps them to ints). */
public enum lib_Scr_Mode {
	SCR1, SCR2, SCR4, SCR6, SCR8, SCR9, SCR10, SCR13, SCR16
}
