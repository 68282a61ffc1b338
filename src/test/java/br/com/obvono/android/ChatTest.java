/*
 * Exercises the chat opened from MainActivity's drawer: the drawer item starts
 * GroupChannelActivity, whose group list comes from the backend and whose message list follows the
 * chosen channel. The test sends a message as the logged-in user, then calls SendBird.connect with
 * user id 202 to post a reply. It rebuilds the activity from an intent naming the channel and
 * checks that both messages load. Last, it stops the backend and rebuilds the activity from the
 * first intent to see the error toast.
 */
package br.com.obvono.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import br.com.obvono.android.SendbirdChat.GroupChannelActivity;

import com.sendbird.android.GroupChannel;
import com.sendbird.android.SendBird;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The chat, from the drawer of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        TestSupport.stopBackend();
    }

    @Test
    public void listsGroupsJoinsOneAndTalks() {
        MainActivity main = TestSupport.loginToMain("admin@obvono.test", "senha123").get();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_chat, 0);
        Intent opened = TestSupport.nextStarted(main);
        Activity chat = Robolectric.buildActivity(GroupChannelActivity.class, opened).setup().get();

        ListView grupos = chat.findViewById(R.id.group_channel_lista_grupos);
        // The groups adapter is set only after the backend answers, so the test waits for it
        // before counting the 2 group names.
        TestSupport.waitUntil("the groups", () -> grupos.getAdapter() != null);
        assertEquals(2, grupos.getAdapter().getCount());
        assertEquals("Vizinhança Aurora", grupos.getAdapter().getItem(0));
        assertEquals("Lojistas Central", grupos.getAdapter().getItem(1));

        // Position 1 selects Lojistas Central. The view passed is null, so this passes only if the
        // click handling works from the position and id.
        grupos.performItemClick(null, 1, 1);
        ListView mensagens = chat.findViewById(R.id.group_channel_lista_mensagens);
        TestSupport.waitUntil("the channel", () -> mensagens.getAdapter() != null);
        ((EditText) chat.findViewById(R.id.group_channel_txt_mensagem)).setText("Bom dia, vizinhos");
        chat.findViewById(R.id.group_channel_btn_enviar).performClick();
        // The sent message must appear at once as row 0, labelled Você, with no wait for the
        // backend.
        assertEquals("Você: Bom dia, vizinhos", linha(mensagens.getAdapter(), 0));

        // Another member answers; the chat push opens the channel it names at once, with what was said there.
        SendBird.connect("202");
        // The reopened list also holds the earlier message, which ties group_channel_2 to the
        // channel picked at position 1.
        GroupChannel.getChannel("group_channel_2").sendUserMessage("Olá, aqui é a loja");
        // The groupChannelUrl extra makes GroupChannelActivity open that channel directly, with no
        // group list step. Its messages are read right after setup, with no wait.
        Intent push = new Intent(main, GroupChannelActivity.class).putExtra("groupChannelUrl", "group_channel_2");
        Activity reaberto = Robolectric.buildActivity(GroupChannelActivity.class, push).setup().get();
        ListView lista = reaberto.findViewById(R.id.group_channel_lista_mensagens);
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("Você: Bom dia, vizinhos", linha(lista.getAdapter(), 0));
        assertEquals("Usuário 202: Olá, aqui é a loja", linha(lista.getAdapter(), 1));

        // A backend that does not answer leaves a toast instead of the groups.
        TestSupport.stopBackend();
        // Reusing the first intent goes through the group list again. With no backend the load
        // fails and the screen shows the toast instead of groups.
        Robolectric.buildActivity(GroupChannelActivity.class, opened).setup();
        TestSupport.waitUntil("the error toast", () -> ShadowToast.showedToast("Não foi possível carregar os grupos de chat"));
    }

    /**
     * Rows of the messages adapter are maps. The helper joins the remetente and texto values with
     * a colon and a space, as in row 0 above.
     */
    private static String linha(ListAdapter adapter, int position) {
        Map<?, ?> row = (Map<?, ?>) adapter.getItem(position);
        return row.get("remetente") + ": " + row.get("texto");
    }
}
