/*
 * Supplies the HP applet's resource entries and merges them with the base Resources bundle. It
 * adds two keys. userConfigurable pairs service class names with the labels shown for their setup.
 * moduleLoadList is read by HPApplet.getModules to learn which service classes to load.
 * getContents asks the superclass for its table and returns the combination of both tables when
 * there is one, or the HP entries alone otherwise.
 */
package com.veldazo.enterview;

/**
 * Resources for the HP applet, combined with the base Resources.
 */

public class HPResources extends com.veldazo.enterview.Resources
{
	/**
	 * Each moduleLoadList row holds five items: the jar that contains the class, the id that
	 * HPApplet also uses when preloading EVHP, the service class name, the name it is known by,
	 * and an Integer of 1 or 2. Names such as API, Glue and IKeyMapperService are the same
	 * prefixes the applet's invoke strings use, for example Glue.paste or API.connect.
	 */
	static final Object[][] contents =
	{
		{ "userConfigurable", new String[][]
			{
				{ "com.veldazo.ui.button.ButtonMapperService", 	"Button Palette Setup"},
				{ "com.veldazo.present.color.ColorService", 	"Color" },
				{ "com.veldazo.present.key.KeyMapperService", 	"Keyboard Setup"},
				{ "com.veldazo.ui.keypalette.KeyPaletteService", "Terminal Keyboard"},
				{ "com.veldazo.present.pm.PresentationManager", "Layout"},
				{ "com.veldazo.printer.PrinterService", 		"Printer"},
				{ "com.veldazo.session.Session", 				"Session"},
				{ "com.veldazo.display.TerminalDisplay", 		"Terminal"}
			}
		},

		{ "moduleLoadList", new Object[][]
			{
				{ "EVCore", "030020154",	"com.veldazo.present.appearance.AppearanceService",	"IAppearanceService",
						new Integer(2)},
				{ "EVCore", "030020154",	"com.veldazo.present.font.FontService",				"IFontService",
						new Integer(2)},
				{ "EVCore", "030020154",	"com.veldazo.session.Session", 						"ISession",
						new Integer(1)},
				{ "EVCore", "030020154",	"com.veldazo.present.menu.MenuMapperService",       "IMenuMapService",
						new Integer(2)},
				{ "EVCore", "030020154",	"com.veldazo.present.mouse.MouseMapperService", 	"IMouseMapperService",
						new Integer(2)},
				{ "EVCore", "030020154",	"com.veldazo.present.key.KeyMapperService", 		"IKeyMapperService",
						new Integer(1)},
				{ "EVUI",   "030020154",	"com.veldazo.ui.button.ButtonMapperService",		"IButtonMapperService",
						new Integer(2)},
				{ "EVUI",   "030020154",	"com.veldazo.ui.keypalette.KeyPaletteService",		"IKeyPaletteService",
						new Integer(2)},
				{ "EVCore", "030020154",	"com.veldazo.present.color.ColorService",			"IColorService",
						new Integer(1)},

				{ "EVCore", "030020154",	"com.veldazo.present.tdsb.TDSBService",				"ITDSBService",
						new Integer(1)},
				{ "EVDisplaySpecializers", "030020154",
										"com.veldazo.display.TDSOverlaid",					"ITDSOverlaid",
						new Integer(2)},
				{ "EVDisplaySpecializers", "030020154",
										"com.veldazo.display.TDSPrint",						"ITDSPrint",
						new Integer(2)},
				{ "EVDisplaySpecializers", "030020154",
										"com.veldazo.display.TDSSelection",					"ITDSSelection",
						new Integer(2)},
				{ "EVDisplaySpecializers", "030020154",
										"com.veldazo.display.TDSScroll",					"ITDSScroll",
						new Integer(2)},

				{ "EVCore", "030020154", "com.veldazo.session.tisb.TSFullNotification",		"ITSFullNotification",
						new Integer(2)},
				{ "EVCore", "030020154", "com.veldazo.session.tisb.TSNotification",			"ITSNotification",
						new Integer(2)},
				{ "EVTISBSpecializers", "030020154",
										"com.veldazo.session.tisb.TSSearch",				"ITSSearch",
						new Integer(2)},
				{ "EVTISBSpecializers", "030020154",
										"com.veldazo.session.tisb.TSScroll",				"ITSScroll",
						new Integer(2)},
				{ "EVCore", "030020154", "com.veldazo.session.tisb.TSTimedUpdater",			"ITSTimedUpdater",
						new Integer(2)},
				{ "EVCore", "030020154",	"com.veldazo.present.pm.PresentationManager",		"PresentationManager",
						new Integer(1)},

				{ "EVMeterSvc", "030020154", "com.veldazo.meter.service.MeterService",		"IMeterService",
						new Integer(2)},
				{ "EVHelp", "030020154",		"com.veldazo.enterview.HelpService",			"IHelpService",
						new Integer(2)},
				{ "EVPrint", "030020154",	"com.veldazo.printer.PrinterService", 			"IPrinterService",
						new Integer(2)},
				{ "EVHP", "030020154",		"com.veldazo.enterview.GlueHP",					"Glue",
						new Integer(1)},
				{ "EVTrace", "030020154",	"com.veldazo.trace.TraceService",				"ITraceService",
						new Integer(2)},
				{ "EVStreamAPI","030020154",	"com.veldazo.enterview.api.HPAPI", 				"API",
						new Integer(2)},
			}
		},
	};

	public Object[][] getContents()
	{
	// The base table is fetched first so that both sets of entries can be merged by the inherited
	// combineContents.
	Object[][] result = super.getContents();

		// A null base table falls through to the HP entries alone, so the bundle still has
		// userConfigurable and moduleLoadList.
		if (result != null)
			return combineContents(result, contents);
		else
			return contents;
	}


}
