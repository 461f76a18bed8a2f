/*
 * Chooses and builds the channel adapter the game talks to. A static table, filled once when the
 * class loads, maps each channel type name to the fully qualified class of its adapter.
 * getAdapterForType looks the name up, loads that class by reflection and calls its
 * (SplCardAndroid, Object) constructor. Subclasses supply the SplChannelInterface methods, and the
 * activity calls init on the result. Failures along the way are logged and yield null rather than
 * an exception.
 */
package com.im82.famoushero;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * Each class named in the table must extend this class, because getAdapterForType casts the new
 * instance to it; a class that does not is reported as a creation failure.
 */
abstract public class SplBaseAdapter implements
		SplChannelInterface {

	/**
	 * Keyed by the exact, case-sensitive type string, so "a8" finds A8Adapter but "A8" finds
	 * nothing. Keys are the SplConfig values read when this class initializes; since those fields
	 * are not final, reassigning one later leaves the table unchanged.
	 */
	private static final HashMap<String, String> s_AdapterMap = new HashMap<String, String>();
	
	
	static{
		// Each SplConfig TYPE_ constant gets one entry here, and their values are distinct, so no
		// put overwrites another.
		s_AdapterMap.put(SplConfig.TYPE_QIHOO360, "com.im82.famoushero.adapter.QiHoo360Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A8, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_ANZHI, "com.im82.famoushero.adapter.AnzhiAdapter");
		s_AdapterMap.put(SplConfig.TYPE_MI, "com.im82.famoushero.adapter.MiAdapter");
		s_AdapterMap.put(SplConfig.TYPE_91, "com.im82.famoushero.adapter.Android91Adapter");
		s_AdapterMap.put(SplConfig.TYPE_UC, "com.im82.famoushero.adapter.UCAdapter");
		s_AdapterMap.put(SplConfig.TYPE_DANGLE, "com.im82.famoushero.adapter.DangleAdapter");
		s_AdapterMap.put(SplConfig.TYPE_DUOKU, "com.im82.famoushero.adapter.DuokuAdapter");
		s_AdapterMap.put(SplConfig.TYPE_WDJ, "com.im82.famoushero.adapter.WandoujiaAdapter");
		s_AdapterMap.put(SplConfig.TYPE_SINA, "com.im82.famoushero.adapter.SinaAdapter");
		
		// Many type names share one adapter: gg91 and the numbered aNNN types all resolve to
		// A8Adapter, so "a030" builds an A8Adapter just as "a8" does.
		s_AdapterMap.put(SplConfig.TYPE_GG91, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A009, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A010, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A011, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A012, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_GFAN, "com.im82.famoushero.adapter.GfanAdapter");
		s_AdapterMap.put(SplConfig.TYPE_APPCHINA, "com.im82.famoushero.adapter.AppChinaAdapter");
		s_AdapterMap.put(SplConfig.TYPE_LENOVO, "com.im82.famoushero.adapter.LenovoAdapter");
		s_AdapterMap.put(SplConfig.TYPE_A021, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A022, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A023, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A024, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A025, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A026, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A027, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A028, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A029, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A030, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A031, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A032, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A033, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A034, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A035, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A036, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A037, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A038, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A039, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A040, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A041, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A042, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_YOUMI, "com.im82.famoushero.adapter.YoumiAdapter");
		s_AdapterMap.put(SplConfig.TYPE_A067, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A068, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A069, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A070, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A071, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A072, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A073, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A074, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A075, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A076, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A077, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A078, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A079, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A080, "com.im82.famoushero.adapter.A8Adapter");
		
		s_AdapterMap.put(SplConfig.TYPE_A081, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A082, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A083, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A084, "com.im82.famoushero.adapter.A8Adapter");
		
		s_AdapterMap.put(SplConfig.TYPE_A085, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A086, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A087, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A088, "com.im82.famoushero.adapter.A8Adapter");
		s_AdapterMap.put(SplConfig.TYPE_A089, "com.im82.famoushero.adapter.A8Adapter");
		
		s_AdapterMap.put(SplConfig.TYPE_MCGOOGLE, "com.im82.famoushero.adapter.MCGoogleAdapter");
	}
	
	/**
	 * Returns a new adapter for typeName, or null when the name is unknown or the class cannot be
	 * loaded or constructed. param is handed to the constructor unchanged; SplCardAndroid passes
	 * an empty string.
	 */
	public static SplBaseAdapter getAdapterForType(SplCardAndroid activity, String typeName, Object param){
		SplBaseAdapter adapter = null;
		String className = s_AdapterMap.get(typeName);
		if(className == null){
			SplLog.error("Adapter type name is error : " + typeName);
			return null;
		}
		
		Class<?> clsAdapter = null;
		try {
			// If loading fails, clsAdapter stays null and the getConstructor call below throws
			// inside the second try, so this case also ends with a null result.
			clsAdapter = Class.forName(className);
		} catch (ClassNotFoundException e) {
			SplLog.error("Couldn't find :" + className);
		}
		// getConstructor matches declared parameter types exactly and finds only public
		// constructors, so each adapter needs a public constructor taking (SplCardAndroid,
		// Object); one taking (SplCardAndroid, String) would not be found.
		Class<?>[] types = { SplCardAndroid.class, Object.class };
		Object[] args = { activity, param };
		
	    try {
	    	Constructor<?> constructor = clsAdapter.getConstructor(types);
	    	adapter =(SplBaseAdapter) constructor.newInstance(args);
		
		}catch (Exception e) {
			// Reflection failures, exceptions thrown by the adapter's own constructor and a failed
			// cast all land here, and all of them leave adapter null.
			e.printStackTrace();
			SplLog.error("Couldn't create adapter for type: " + typeName );
		}
		return adapter;
	}
	
}
