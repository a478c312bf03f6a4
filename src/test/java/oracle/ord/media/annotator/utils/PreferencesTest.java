/*
 * Writes a preferences file under the ANN_HOME conf folder and reloads Preferences. It then checks
 * that file values override the defaults and that proxy settings reach the JVM system properties.
 * It also checks that saveToFile writes the connection password empty while the loaded Preferences
 * keeps it.
 */
package oracle.ord.media.annotator.utils;

import static oracle.ord.media.annotator.AnnotatorTestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import oracle.ord.media.annotator.handlers.AnnotationHandler;

import org.junit.Test;

public class PreferencesTest
{
	@Test
	public void fileOverridesDefaultsAndSavesWithoutPassword() throws Exception
	{
		AnnotationHandler.getStorageSystem();
		File f = new File(System.getProperty("ANN_HOME"), "conf/Annotator.prefs");
		try
		{
			write(f, (PreferenceConstants.SZ_CONN_SERVICE + "=dbhost:1521:TEST\n" + PreferenceConstants.SZ_USE_HTTP_PROXY
				+ "=true\n" + PreferenceConstants.SZ_HTTP_PROXY_SRVR + "=proxyhost\n").getBytes());
			Preferences.initPreferences();
			Preferences prefs = Preferences.getPrefs();
			// Enabling the proxy in the file must set the proxySet and proxyHost system properties
			// during initPreferences.
			assertEquals("true", System.getProperty("proxySet"));
			assertEquals("proxyhost", System.getProperty("proxyHost"));
			assertEquals("dbhost:1521:TEST", prefs.getProperty(PreferenceConstants.SZ_CONN_SERVICE));
			// The JDBC protocol key is absent from the file, so its default must still apply.
			assertEquals(PreferenceConstants.SZ_CONN_JDBCPROT_DEF, prefs.getProperty(PreferenceConstants.SZ_CONN_JDBCPROT));

			prefs.setProperty(PreferenceConstants.SZ_CONN_PASSWORD, "secret");
			prefs.saveToFile();
			Properties saved = new Properties();
			FileInputStream in = new FileInputStream(f);
			saved.load(in);
			in.close();
			// An empty string rather than null shows that the password key is written with its
			// value blanked.
			assertEquals("", saved.getProperty(PreferenceConstants.SZ_CONN_PASSWORD));
			assertEquals("dbhost:1521:TEST", saved.getProperty(PreferenceConstants.SZ_CONN_SERVICE));
			assertEquals("secret", prefs.getProperty(PreferenceConstants.SZ_CONN_PASSWORD));
		}
		finally
		{
			// Removing the file and loading again keeps this file's values out of later tests.
			f.delete();
			Preferences.initPreferences();
		}
	}
}
