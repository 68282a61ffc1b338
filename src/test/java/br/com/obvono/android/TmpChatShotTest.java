package br.com.obvono.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import br.com.obvono.android.SendbirdChat.GroupChannelActivity;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.SendBird;
import java.io.FileOutputStream;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TmpChatShotTest {
    @Test
    public void shot() throws Exception {
        TestSupport.resetStatics();
        TestSupport.startBackend();
        try {
            MainActivity main = TestSupport.loginToMain("admin@obvono.test", "senha123").get();
            Activity a = Robolectric.buildActivity(GroupChannelActivity.class, new Intent(main, GroupChannelActivity.class)).setup().visible().get();
            TestSupport.waitUntil("g", () -> ((android.widget.ListView) a.findViewById(R.id.group_channel_lista_grupos)).getAdapter() != null);
            save(a, "/tmp/chat-groups.png");
            SendBird.connect("202");
            GroupChannel.getChannel("group_channel_9").sendUserMessage("Olá, aqui é a loja");
            Activity b = Robolectric.buildActivity(GroupChannelActivity.class, new Intent(main, GroupChannelActivity.class).putExtra("groupChannelUrl", "group_channel_9")).setup().visible().get();
            ((EditText) b.findViewById(R.id.group_channel_txt_mensagem)).setText("Bom dia");
            b.findViewById(R.id.group_channel_btn_enviar).performClick();
            ((EditText) b.findViewById(R.id.group_channel_txt_mensagem)).setText("Tudo certo?");
            TestSupport.waitUntil("x", () -> true);
            save(b, "/tmp/chat-channel.png");
        } finally { TestSupport.stopBackend(); }
    }
    static void save(Activity a, String f) throws Exception {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bm = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bm));
        try (FileOutputStream o = new FileOutputStream(f)) { bm.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
}
