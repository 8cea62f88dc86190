/*
 * Maps each supported font to three independent strings: a display name, a bundled .ttf file name
 * and the lowercase name used by the server. getFont turns a server-sent name into a constant by
 * comparing it with getServerName, ignoring case. When nothing matches, it logs a warning and
 * falls back to OPEN_SANS_REGULAR. Each constant holds its three names as separate literals, so
 * editing one never changes the others.
 */
package print.io.beans.producttemplate;

import print.io.Logger;

public enum Font {

	/**
	 * The server name uses an underscore, so only "action_man" in any letter case resolves here;
	 * getFont("ActionMan") falls back to OPEN_SANS_REGULAR.
	 */
	ACTION_MAN {
		@Override public String getDisplayName() {
			return "ActionMan";
		}

		@Override public String getFileName() {
			return "Action_Man.ttf";
		}

		@Override public String getServerName() {
			return "action_man";
		}
	},

	/**
	 * The server name drops the "-Regular" suffix of the display name, so
	 * getFont("AlexBrush-Regular") finds no match.
	 */
	ALEX_BRUSH_REGULAR {
		@Override public String getDisplayName() {
			return "AlexBrush-Regular";
		}

		@Override public String getFileName() {
			return "AlexBrush.ttf";
		}

		@Override public String getServerName() {
			return "alexbrush";
		}
	},

	ALLER {
		@Override public String getDisplayName() {
			return "Aller";
		}

		@Override public String getFileName() {
			return "Aller.ttf";
		}

		@Override public String getServerName() {
			return "aller";
		}
	},

	AMELIE {
		@Override public String getDisplayName() {
			return "Amelie";
		}

		@Override public String getFileName() {
			return "Amelie.ttf";
		}

		@Override public String getServerName() {
			return "amelie";
		}
	},

	/**
	 * The lookup key is "avenirbook"; the "LT" in the display name appears in neither the file
	 * name nor the server name.
	 */
	AVENIR_LT_BOOK {
		@Override public String getDisplayName() {
			return "AvenirLT-Book";
		}

		@Override public String getFileName() {
			return "AvenirBook.ttf";
		}

		@Override public String getServerName() {
			return "avenirbook";
		}
	},

	BARBIE_MEDIUM_ITALIC {
		@Override public String getDisplayName() {
			return "BarbieMediumItalic";
		}

		@Override public String getFileName() {
			return "Barbie.ttf";
		}

		@Override public String getServerName() {
			return "barbie";
		}
	},

	BELLEROSE_LIGHT {
		@Override public String getDisplayName() {
			return "BelleroseLight";
		}

		@Override public String getFileName() {
			return "Bellerose.ttf";
		}

		@Override public String getServerName() {
			return "bellerose";
		}
	},

	BOOKMAN {
		@Override public String getDisplayName() {
			return "Bookman";
		}

		@Override public String getFileName() {
			return "Bookman.ttf";
		}

		@Override public String getServerName() {
			return "bookman";
		}
	},

	/**
	 * The display name "Captureit" and the server name "capture" differ, and only the server name
	 * resolves through getFont.
	 */
	CAPTURE_IT {
		@Override public String getDisplayName() {
			return "Captureit";
		}

		@Override public String getFileName() {
			return "Capture.ttf";
		}

		@Override public String getServerName() {
			return "capture";
		}
	},

	CARTOONIST {
		@Override public String getDisplayName() {
			return "SFCartoonistHand";
		}

		@Override public String getFileName() {
			return "Cartoonist.ttf";
		}

		@Override public String getServerName() {
			return "cartoonist";
		}
	},

	/**
	 * The bold and italic Cartoonist variants are separate constants with their own files, not
	 * styles applied to CARTOONIST, and each is found only by its own server name.
	 */
	CARTOONIST_BOLD {
		@Override public String getDisplayName() {
			return "SFCartoonistHandSC-Bold";
		}

		@Override public String getFileName() {
			return "CartoonistBold.ttf";
		}

		@Override public String getServerName() {
			return "cartoonistbold";
		}
	},

	CARTOONIST_ITALIC {
		@Override public String getDisplayName() {
			return "SFCartoonistHandSC-Italic";
		}

		@Override public String getFileName() {
			return "CartoonistItalic.ttf";
		}

		@Override public String getServerName() {
			return "cartoonistitalic";
		}
	},

	CHALK_DUST {
		@Override public String getDisplayName() {
			return "ChalkDustRegularSWFTE";
		}

		@Override public String getFileName() {
			return "Chalkdust.ttf";
		}

		@Override public String getServerName() {
			return "chalkdust";
		}
	},

	COLLEGE {
		@Override public String getDisplayName() {
			return "College";
		}

		@Override public String getFileName() {
			return "College.ttf";
		}

		@Override public String getServerName() {
			return "college";
		}
	},

	FUTURA_BOLD {
		@Override public String getDisplayName() {
			return "Futura-Bold";
		}

		@Override public String getFileName() {
			return "FuturaBold.ttf";
		}

		@Override public String getServerName() {
			return "futurabold";
		}
	},

	INTERSTATE {
		@Override public String getDisplayName() {
			return "Interstate-Black";
		}

		@Override public String getFileName() {
			return "Interstate.ttf";
		}

		@Override public String getServerName() {
			return "interstate";
		}
	},

	/**
	 * getFont("LobsterTwo") falls back to Open Sans, because only "lobster" matches this constant.
	 */
	LOBSTER_TWO {
		@Override public String getDisplayName() {
			return "LobsterTwo";
		}

		@Override public String getFileName() {
			return "Lobster.ttf";
		}

		@Override public String getServerName() {
			return "lobster";
		}
	},

	MARKER_FELT_NORMAL {
		@Override public String getDisplayName() {
			return "MarkerFeltNormal";
		}

		@Override public String getFileName() {
			return "Markerfelt.ttf";
		}

		@Override public String getServerName() {
			return "markerfelt";
		}
	},

	OLD_NEWSPAPER_TYPES {
		@Override public String getDisplayName() {
			return "OldNewspaperTypes";
		}

		@Override public String getFileName() {
			return "Oldnewspaper.ttf";
		}

		@Override public String getServerName() {
			return "oldnewspaper";
		}
	},

	ONE_DIRECTION {
		@Override public String getDisplayName() {
			return "OneDirection";
		}

		@Override public String getFileName() {
			return "OneDirection.ttf";
		}

		@Override public String getServerName() {
			return "onedirection";
		}
	},

	PACIFICO_REGULAR {

		@Override public String getDisplayName() {
			return "Pacifico-Regular";
		}

		@Override public String getFileName() {
			return "Pacifico.ttf";
		}

		@Override public String getServerName() {
			return "pacifico";
		}

	},

	/**
	 * Raleway server names are hyphenated, so getFont("raleway medium") with a space finds
	 * nothing.
	 */
	RALEWAY_MEDIUM {
		@Override public String getDisplayName() {
			return "Raleway-Medium";
		}

		@Override public String getFileName() {
			return "Raleway-Medium.ttf";
		}

		@Override public String getServerName() {
			return "raleway-medium";
		}
	},

	/**
	 * The display name is a bare "Raleway" while the server name keeps "-regular", so
	 * getFont("Raleway") returns OPEN_SANS_REGULAR.
	 */
	RALEWAY_REGULAR {
		@Override public String getDisplayName() {
			return "Raleway";
		}

		@Override public String getFileName() {
			return "Raleway-Regular.ttf";
		}

		@Override public String getServerName() {
			return "raleway-regular";
		}
	},

	SIGNET_ROUNDHAND_ITALIC {
		@Override public String getDisplayName() {
			return "SignetRoundhand-Italic";
		}

		@Override public String getFileName() {
			return "SignetHand.ttf";
		}

		@Override public String getServerName() {
			return "signethand";
		}
	},

	WALTER {
		@Override public String getDisplayName() {
			return "Walter";
		}

		@Override public String getFileName() {
			return "Walter.ttf";
		}

		@Override public String getServerName() {
			return "walter";
		}
	},

	/**
	 * The Open Sans family follows WALTER. Every server name is distinct, so declaration order
	 * never changes which constant getFont returns.
	 */
	OPEN_SANS_BOLD {
		@Override public String getDisplayName() {
			return "OpenSans-Bold";
		}

		@Override public String getFileName() {
			return "OpenSans-Bold.ttf";
		}

		@Override public String getServerName() {
			return "opensans-bold";
		}
	},

	OPEN_SANS_BOLD_ITALIC {
		@Override public String getDisplayName() {
			return "OpenSans-BoldItalic";
		}

		@Override public String getFileName() {
			return "OpenSans-BoldItalic.ttf";
		}

		@Override public String getServerName() {
			return "opensans-bolditalic";
		}
	},

	/**
	 * The three strings differ in letter case ("Extrabold" and "ExtraBold"). This does not affect
	 * lookup, because only the server name is compared and the comparison ignores case.
	 */
	OPEN_SANS_EXTRABOLD {
		@Override public String getDisplayName() {
			return "OpenSans-Extrabold";
		}

		@Override public String getFileName() {
			return "OpenSans-ExtraBold.ttf";
		}

		@Override public String getServerName() {
			return "opensans-extrabold";
		}
	},

	OPEN_SANS_EXTRABOLD_ITALIC {
		@Override public String getDisplayName() {
			return "OpenSans-ExtraboldItalic";
		}

		@Override public String getFileName() {
			return "OpenSans-ExtraBoldItalic.ttf";
		}

		@Override public String getServerName() {
			return "opensans-extrabolditalic";
		}
	},

	OPEN_SANS_ITALIC {
		@Override public String getDisplayName() {
			return "OpenSans-Italic";
		}

		@Override public String getFileName() {
			return "OpenSans-Italic.ttf";
		}

		@Override public String getServerName() {
			return "opensans-italic";
		}
	},

	/**
	 * The display name puts "Light" before the hyphen, unlike the file and server names, which
	 * read "LightItalic".
	 */
	OPEN_SANS_LIGHT_ITALIC {
		@Override public String getDisplayName() {
			return "OpenSansLight-Italic";
		}

		@Override public String getFileName() {
			return "OpenSans-LightItalic.ttf";
		}

		@Override public String getServerName() {
			return "opensans-lightitalic";
		}
	},

	/**
	 * This is the result for null, for unknown names and for the aliases "open sans" and
	 * "opensans-regular"; its own server name "opensans" also matches directly.
	 */
	OPEN_SANS_REGULAR {

		@Override public String getDisplayName() {
			return "OpenSans";
		}

		@Override public String getFileName() {
			return "OpenSans-Regular.ttf";
		}

		@Override public String getServerName() {
			return "opensans";
		}

	},

	OPEN_SANS_SEMIBOLD {
		@Override public String getDisplayName() {
			return "OpenSans-Semibold";
		}

		@Override public String getFileName() {
			return "OpenSans-Semibold.ttf";
		}

		@Override public String getServerName() {
			return "opensans-semibold";
		}
	},

	OPEN_SANS_SEMIBOLD_ITALIC {
		@Override public String getDisplayName() {
			return "OpenSans-SemiboldItalic";
		}

		@Override public String getFileName() {
			return "OpenSans-SemiboldItalic.ttf";
		}

		@Override public String getServerName() {
			return "opensans-semibolditalic";
		}
	};

	// human-readable font name
	public abstract String getDisplayName();

	// the font file name
	public abstract String getFileName();

	// the name received from server
	public abstract String getServerName();

	/**
	 * The aliases are checked first because neither "open sans" nor "opensans-regular" equals any
	 * server name. A null name skips both checks, logs "Font null not found" and returns
	 * OPEN_SANS_REGULAR. For example, "CHALKDUST" matches "chalkdust" ignoring case and returns
	 * CHALK_DUST.
	 */
	public static Font getFont(String fontName) {
		if (fontName != null) {
			if (fontName.equalsIgnoreCase("open sans") || fontName.equalsIgnoreCase("opensans-regular")) {
				return OPEN_SANS_REGULAR;
			}
			// A linear scan over all 34 constants in declaration order. values() builds a new
			// array on each call, and the first match is returned.
			for (Font font : Font.values()) {
				if (font.getServerName().equalsIgnoreCase(fontName)) {
					return font;
				}
			}
		}
		Logger.warn(Font.class, "Font " + fontName + " not found");
		return OPEN_SANS_REGULAR;
	}
}
