/*
 * Lists product kinds, each carrying one numeric id for the live environment and another for
 * staging, and finds a constant from its name or from an id. Each lookup builds its HashMap on
 * first use and keeps it in a public static field, one map for names and one per environment,
 * which later calls reuse. Any environment other than STAGING, null included, is treated as live,
 * both when choosing the map and when reading an id, so the two choices always agree.
 */
package print.io.piopublic;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

public enum ProductType {
	/**
	 * The first argument is the live id and the second the staging id. For example, CANVAS_WRAPS
	 * uses 43 for both and TABLETOP_CANVASES uses 1144 for both, while COASTERS has 79 live and 67
	 * staging.
	 */
	ACCESSORY_POUCHES(154, 1159),
	ACCENT_MUGS(186, 1194),
	ACRYLIC_BLOCKS(47, 47),
	ACRYLIC_PRINTS(105, 107),
	ACRYLIC_TRAYS(113, 115),
	ADJUSTABLE_STRAP_TOTE(159, 1151),
	APRONS(177, 1169),
	ART_POSTERS(148, 1145),
	BANDANA(155, 1155),
	BATH_TOWELS(135, 1132),
	BEACH_TOWELS(68, 68),
	BEER_MUGS(173, 1183),
	BODY_PILLOWS(158, 1153),
	BOTTLE_LABELS(126, 1124),
	CANVAS_MINIS(132, 1129),
	CANVAS_ORNAMENTS(196, 1201),
	CANVAS_POSTERS(133, 1130),
	CANVAS_WRAPS(43, 43),
	CLOTH_NAPKINS(144, 1140),
	COASTERS(79, 67),
	CURTAIN_SHEERS(156, 1152),
	DESK_CALENDARS(104, 106),
	DISPOSABLE_COASTERS(172, 1164),
	DOG_BEDS(139, 1136),
	DOG_TAGS(205, 1207),
	DOPP_KITS(153, 1158),
	DUVET_COVERS(81, 76),
	EVERYTHING_BAGS(118, 108),
	FABRIC_BY_THE_YARD(157, 1157),
	FLAT_CARDS(82, 77),
	FLEECE_BLANKETS(78, 118),
	FLIP_FLOPS(176, 1168),
	FLOORMATS(168, 1170),
	FOLDED_CARDS(76, 45),
	FRAMED_CANVAS(120, 119),
	FRAMED_LEATHER_GALLERY_WRAPS(182, 1190),
	FRAMED_PRINTS(41, 41),
	GICLEE_ART_PRINTS(38, 38),
	GLASS_CUTTING_BOARDS(123, 122),
	HAND_TOWELS(138, 1135),
	HOODIES(85, 86),
	INFANT_CLOTHING(95, 97),
	JERSEY_BLANKETS(167, 1180),
	KEY_FOBS(199, 1184),
	LAPTOP_COVERS(169, 1179),
	LAYFLAT_PHOTOBOOKS(111, 113),
	LEATHER_GALLERY_WRAPS(181, 1189),
	LEGGINGS(179, 1187),
	LUGGAGE_TAGS(191, 1192),
	MAGNETGRAM(102, 104),
	MAGNETS(174, 1185),
	MEMENTOS(134, 1131),
	METAL_MAGNETS(116, 63),
	METAL_ORNAMENTS(127, 1125),
	METAL_PRINTS(42, 42),
	MINIBOOKS(50, 50),
	MOUSEPADS(62, 62),
	MUGS(61, 61),
	NOTEBOOKS(66, 66),
	NOTEPADS(130, 1127),
	OTTOMANS(100, 102),
	OUTDOOR_CANVAS_WRAPS(183, 1188),
	OUTDOOR_PILLOWS(211, 1191),
	PET_BANDANAS(170, 1165),
	PET_BOWLS(101, 103),
	PET_CLOTHING(96, 98),
	PHONE_CASES(57, 57),
	PHOTO_DOWNLOADS(204, 1206),
	PHOTO_SCULPTURES(203, 1205),
	PILLOW_SHAMS(141, 1138),
	PLACEMATS(125, 1123),
	PLAQUES(200, 1202),
	PLAYING_CARDS(56, 56),
	PORCELAIN_ORNAMENTS(189, 1195),
	POSTCARDS(44, 44),
	POSTERS(39, 39),
	PREMIUM_COASTERS(151, 1149),
	PRINTS(122, 121),
	PROFESSIONAL_PRINTS(37, 37),
	PUZZLES(124, 124),
	RUGS(137, 1134),
	SCARVES(180, 1173),
	SHOWER_CURTAINS(89, 90),
	STICKERS(92, 93),
	STONE_COASTERS(128, 1126),
	SWEATSHIRTS(145, 1141),
	T_SHIRTS(40, 40),
	TABLECLOTHS(171, 1171),
	TABLET_CASES(58, 58),
	TABLETOP_CANVASES(1144, 1144),
	TANK_TOPS(146, 1142),
	TAPESTRIES(164, 1172),
	TEA_TOWELS(136, 1133),
	THICK_PRINTS(117, 96),
	THROW_PILLOWS(93, 94),
	TINYBOOKS(48, 48),
	TODDLER_CLOTHING(97, 99),
	TOTE_BAGS(94, 95),
	TRADING_CARDS(202, 1204),
	TUFTED_CHAIR_CUSHIONS(140, 1137),
	VELVETEEN_BLANKETS(165, 1181),
	WALL_CALENDARS(143, 1139),
	WALL_CLINGS(150, 1148),
	WALL_STARS(201, 1203),
	WASH_CLOTHS(160, 1150),
	WATER_BOTTLES(115, 117),
	WOVEN_BLANKETS(99, 101),
	WOVEN_PLACEMATS(152, 1154),
	YOGA_MATS(166, 1174),
	YOUTH_APPAREL(147, 1143);

	/**
	 * Stays null until the first call that needs it; after that the cached map is returned as it
	 * is and never rebuilt.
	 */
	public static Map<String, ProductType> nameMap;
	public static Map<Integer, ProductType> liveIdMap;
	public static Map<Integer, ProductType> stagingIdMap;
	
	/**
	 * Matching is exact and case-sensitive against the constant's declared name, so "MUGS" finds
	 * MUGS but "mugs" returns null. A null name returns null without building the map.
	 */
	public static ProductType findByName(String productName) {
		if (productName != null) {
			if (nameMap == null) {
				Map<String, ProductType> nameMapToInitialize = new HashMap<String, ProductType>(values().length);
				
				for (ProductType productType : values()) {
					nameMapToInitialize.put(productType.name(), productType);
				}
				
				nameMap = nameMapToInitialize;
			}
			
			return nameMap.get(productName);
		}

		return null;
	}
	
	/**
	 * Always looks up live ids. For example, 79 gives COASTERS, while 67 gives null because it is
	 * only the staging id of COASTERS.
	 */
	public static ProductType getProductType(int id) {
		return getProductType(id, Environment.LIVE);
	}
	
	@SuppressLint("UseSparseArrays")
	public static ProductType getProductType(int id, Environment environment) {
		// Derived exactly as getId derives it, so the keys stored and the field the map is cached
		// in follow the same live-or-staging choice.
		final boolean liveEnv = Environment.STAGING != environment;
		Map<Integer, ProductType> idMap = liveEnv ? liveIdMap : stagingIdMap;
		
		if (idMap == null) {
			Map<Integer, ProductType> idMapToInitialize = new HashMap<Integer, ProductType>(values().length);
			
			// If two constants shared an id in one environment, put would keep the later constant
			// in declaration order.
			for (ProductType productType : values()) {
				idMapToInitialize.put(productType.getId(environment), productType);
			}

			if (liveEnv) {
				idMap = liveIdMap = idMapToInitialize;
			} else {
				idMap = stagingIdMap = idMapToInitialize;
			}
		}
		
		// An id that no constant carries returns null; the int is boxed for the lookup.
		return idMap.get(id);
	}
	
	/**
	 * getId reads this when a lookup map is first built, and the map keeps the ids seen at that
	 * moment.
	 */
	public int liveId;
	public int stagingId;

	private ProductType(int liveId, int stagingId) {
		this.liveId = liveId;
		this.stagingId = stagingId;
	}
	
	/**
	 * For example, FOLDED_CARDS gives 45 for STAGING and 76 for LIVE or null.
	 */
	public int getId(Environment environment) {
		if (Environment.STAGING != environment) {
			return liveId;
		}
		
		return stagingId;
	}

	public int getLiveId() {
		return liveId;
	}

	public int getStagingId() {
		return stagingId;
	}
}
