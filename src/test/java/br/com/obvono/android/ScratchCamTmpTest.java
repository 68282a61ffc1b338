package br.com.obvono.android;
import android.graphics.*;
import android.view.View;
import java.io.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScratchCamTmpTest {
  static void shot(android.app.Activity a, String n) throws Exception {
    for (int i=0;i<50;i++){ org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); Thread.sleep(20);}
    View root = a.getWindow().getDecorView();
    Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(b));
    try (OutputStream os = new FileOutputStream("/tmp/cam-" + n + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, os); }
  }
  @Test public void t() throws Exception {
    TestSupport.resetStatics(); TestSupport.startBackend();
    MainActivity m = TestSupport.loginToMain("admin@obvono.test", "senha123").get();
    android.widget.ListView l = m.findViewById(R.id.camera_list_view);
    TestSupport.waitUntil("x", () -> l.getAdapter() != null);
    android.app.Activity c = Robolectric.buildActivity(ClientsListActivity.class).setup().get();
    shot(c, "clients");
    CacheApi.client_id_selected = 3L;
    m.getSupportFragmentManager().getFragments().get(0).onActivityResult(876, 0, null);
    shot(m, "empty");
    ((android.support.v4.view.ViewPager) m.findViewById(R.id.pager_panel_main)).setCurrentItem(2,false);
    shot(m, "map2");
    TestSupport.stopBackend();
  }
}
