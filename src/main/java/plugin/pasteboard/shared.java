package plugin.pasteboard;

/**
 * Static state shared across calls. Both types stay allowed until setAllowedTypes changes them.
 */
public class shared {
	public static String currentPasteboardItem;
	public static boolean canPasteString = true; //by default Strings can be set to pasteboard
	public static boolean canPasteUrl = true; //by default URLs can be set to pasteboard
}
