package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The handset data that the purchase texts carry, read from the system properties of the MIDlet's
 * device. A property the device does not report reads as "".
 */
public final class DeviceInfo
{
	private final String platform;
	private final String imei;
	private final String imsi;
	private final String locale;
	private final String configuration;

	public DeviceInfo(MIDlet midlet)
	{
		// Each field takes the first listed property with a non-empty value, so the
		// vendor-specific names are tried only after the standard one.
		platform = property(new String[] { "microedition.platform" });
		imei = property(new String[] { "microedition.imei", "com.nokia.imei", "phone.imei" });
		imsi = property(new String[] { "microedition.imsi", "com.nokia.mid.imsi", "IMSI" });
		locale = property(new String[] { "microedition.locale" });
		configuration = property(new String[] { "microedition.configuration" });
	}

	private static String property(String[] names)
	{
		for (int i = 0; i < names.length; i++)
		{
			// A property that is null and one that is empty both count as missing.
			String value = System.getProperty(names[i]);
			if (value != null && value.length() > 0)
				return value;
		}
		// Never null, so every getter returns a string.
		return "";
	}

	/** 1 when the device reports no IMEI: the texts then go out in the plain format, without device data. */
	public final int getFormatFlag()
	{
		return imei.length() == 0 ? 1 : 0;
	}

	public final String getInfoHead()
	{
		return platform;
	}

	public final String getInfoBody()
	{
		return imei;
	}

	public final String getInfoDetail()
	{
		return imsi;
	}

	public final String getInfoExtra()
	{
		return locale;
	}

	public final String getInfoTail()
	{
		return configuration;
	}
}
