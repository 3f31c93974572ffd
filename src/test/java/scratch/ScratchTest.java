package scratch;

import android.content.Context;
import android.content.SharedPreferences;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import com.badlogic.gdx.backends.android.WallpaperHost;
import com.belrimex.livepixels.*;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
	@Test
	public void each() {
		for (Class c : LivePixelsSettings.sceneList) {
			SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences("livePixelsPrefs", 0).edit();
			for (Class d : LivePixelsSettings.sceneList) e.putBoolean(d.getSimpleName() + "Enabled", d == c);
			e.commit();
			try {
				WallpaperHost host = WallpaperHost.start(480, 800, true);
				int min = 9999, max = 0;
				for (int i = 0; i < 30 * 90; i++) { int d = host.frame(); min = Math.min(min, d); max = Math.max(max, d); }
				System.out.println("SCENE " + c.getSimpleName() + " ok " + min + ".." + max);
			} catch (Throwable t) {
				System.out.println("SCENE " + c.getSimpleName() + " FAIL " + t);
				t.printStackTrace(System.out);
			}
		}
	}
}
