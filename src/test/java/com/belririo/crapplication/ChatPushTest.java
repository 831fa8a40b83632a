/*
 * Exercises push notifications, chat and token refresh against a Firebase Realtime Database node
 * that is unique to each test instance. push runs CRFirebaseMessagingService on a message intent
 * and returns the intent its notification opens. put, read, row and shown seed messages, read them
 * back and render conversation rows as short strings for comparison. The tests sign in through
 * AppTest as user "1" and open LoginActivity or ChatActivity with a FriendModel for user "2".
 */
package com.belririo.crapplication;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belririo.crapplication.activities.ChatActivity;
import com.belririo.crapplication.activities.LoginActivity;
import com.belririo.crapplication.models.*;
import com.belririo.crapplication.services.CRFirebaseMessagingService;
import com.belririo.crapplication.services.MyFirebaseInstanceIDService;
import com.google.firebase.database.*;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatPushTest extends AppTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own node under "chats" and
     * never sees messages written by another test.
     */
    private final String chatId = "chat-" + System.nanoTime();
    private final DatabaseReference chat = FirebaseDatabase.getInstance().getReference("chats").child(chatId);

    /** Delivers a push; returns the intent its notification opens. */
    private static Intent push(String title, String body, String... data) {
        // The title and body travel as gcm.notification extras. The varargs are read as key, value
        // pairs, so an odd count throws ArrayIndexOutOfBoundsException on the last key.
        Intent in = new Intent().putExtra("gcm.notification.title", title).putExtra("gcm.notification.body", body);
        for (int i = 0; i < data.length; i += 2) in.putExtra(data[i], data[i + 1]);
        Robolectric.buildService(CRFirebaseMessagingService.class, in).create().startCommand(0, 1);
        Application app = Application.getInstance();
        // Every push is read back as notification id 0, and an empty title must fall back to the
        // app name.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals(title.isEmpty() ? app.getString(R.string.app_name) : title,
                n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(body, n.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent recovers the intent held by the notification's PendingIntent, which must
        // target LoginActivity for every push type.
        Intent opened = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
        return opened;
    }

    private FriendModel bruno() {
        FriendModel f = new FriendModel();
        // Id "2" is the other side of the chat for the signed-in user "1", and chatId points the
        // activity at this test's node.
        f.id = "2"; f.name = "Bruno Oliveira"; f.chatId = chatId; f.device = 1;
        return f;
    }

    private String put(String from, int lido, long time, String text, String type) {
        DatabaseReference r = chat.push();
        // The message is stored under a generated push key, with its time given both in seconds
        // (time / 1000) and in milliseconds; the last argument is the other of the ids "1" and
        // "2".
        r.setValue(new ChatModel(from, "", "", lido, 0, "", time / 1000, time, text, type, from.equals("1") ? "2" : "1"));
        return r.getKey();
    }

    /** The value at r, read back through a listener. */
    private static JsonObject read(DatabaseReference r) throws Exception {
        JsonObject[] value = {null};
        // The first data callback supplies the value. waitFor keeps pumping until it arrives, and
        // the listener is removed afterwards so it stops firing in later steps.
        ValueEventListener l = r.addValueEventListener(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { value[0] = s.getValue(JsonObject.class); }
            public void onCancelled(DatabaseError e) { }
        });
        waitFor(() -> value[0] != null);
        r.removeEventListener(l);
        return value[0];
    }

    private static RecyclerView.ViewHolder row(ChatActivity a, int position) throws Exception {
        RecyclerView list = a.findViewById(R.id.list_chat);
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** "viewType text-or-[img] date" */
    private static String shown(RecyclerView.ViewHolder h) {
        View v = h.itemView, img = v.findViewById(R.id.img_chat);
        // A row without an img_chat ImageView is read as text, so "3 [img] ..." means view type 3
        // showing an image instead of message text.
        return h.getItemViewType() + " " + (img instanceof ImageView ? "[img]" : ((TextView) v.findViewById(R.id.lbl_message)).getText())
                + " " + ((TextView) v.findViewById(R.id.lbl_date)).getText();
    }

    @Test
    public void pushNotificationsOpenLoginWithTheirData() {
        // The data pairs of a chat push come back on the opened intent as a FriendModel parcel,
        // alongside the tipo extra.
        Intent c = push("Bruno Oliveira", "Oi, Ana!", "tipo", "chat", "cod_perfil", "2", "nme_perfil", "Bruno Oliveira",
                "foto_perfil", "b.png", "foto_perfil_full_path", "http://x/b.png", "chat_id", "chat-9", "dispositivo", "1");
        FriendModel f = c.getParcelableExtra("extraFriend");
        assertEquals("chat 2|Bruno Oliveira|b.png|http://x/b.png|chat-9|1", c.getStringExtra("tipo")
                + " " + f.id + "|" + f.name + "|" + f.relativeImagePath + "|" + f.imagePath + "|" + f.chatId + "|" + f.device);

        Intent perfil = push("", "Nova mensagem", "tipo", "chat", "perfil_para", "{\"cod_perfil\":\"3\"}");
        // It replaces the unopened first push, yet must open with its own data.
        assertEquals("{\"cod_perfil\":\"3\"}", perfil.getStringExtra("perfil_para"));
        // This push carries no profile fields, so the opened intent holds no FriendModel.
        assertNull(perfil.getParcelableExtra("extraFriend"));

        assertEquals("normal", push("Recado", "Novo recado", "tipo", "recado").getStringExtra("tipo"));
    }

    @Test
    public void chatPushAfterAutomaticLoginOpensTheConversation() throws Exception {
        // Three messages one minute apart: the user's own text, already read; an unread text from
        // "2"; and a read image from "2" whose content is a URL on the backend.
        long t = new GregorianCalendar(2024, 2, 5, 14, 7).getTimeInMillis();
        put("1", 1, t, "Oi, Bruno!", ChatModel.TEXT_TYPE);
        String unread = put("2", 0, t + 60000, "Oi, Ana!", ChatModel.TEXT_TYPE);
        String image = backend.url() + "fotos/bruno.png";
        put("2", 1, t + 120000, image, ChatModel.IMAGE_TYPE);

        signIn("ana@exemplo.com.br", "ana123");
        // With a session already stored and a chat-type intent carrying the friend, LoginActivity
        // forwards straight to ChatActivity.
        Intent opened = waitForStarted(Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("tipo", "chat").putExtra("extraFriend", bruno())).setup().get());
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());

        ChatActivity a = Robolectric.buildActivity(ChatActivity.class, opened).setup().get();
        assertEquals("Bruno Oliveira", a.getSupportActionBar().getTitle());
        // The view type is 0 for the user's own text, 1 for the other side's text and 3 for the
        // other side's image, and the shown times are one minute apart, matching the stored
        // timestamps.
        assertEquals("0 Oi, Bruno! 5/03/2024, 14:07", shown(row(a, 0)));
        assertEquals("1 Oi, Ana! 5/03/2024, 14:08", shown(row(a, 1)));
        RecyclerView.ViewHolder picture = row(a, 2);
        assertEquals("3 [img] 5/03/2024, 14:09", shown(picture));
        // Opening the conversation marks the unread message as read in the database.
        assertEquals(1, read(chat.child(unread)).get("lido").getAsInt());

        picture.itemView.findViewById(R.id.img_chat).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + Uri.parse(image), view.getAction() + " " + view.getData());
    }

    @Test
    public void sentMessageIsStoredAndShown() throws Exception {
        signIn("ana@exemplo.com.br", "ana123");
        ChatActivity a = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("extraFriend", bruno())).setup().get();
        EditText input = a.findViewById(R.id.input_message);
        // The spaces around the text check that it is trimmed both on screen and in storage.
        input.setText("  Tudo ótimo!  ");
        a.findViewById(R.id.button_send).performClick();
        assertEquals("", input.getText().toString());

        assertTrue(shown(row(a, 0)).startsWith("0 Tudo ótimo! "));
        JsonObject all = read(chat);
        ChatModel m = new Gson().fromJson(all.entrySet().iterator().next().getValue(), ChatModel.class);
        // Exactly one message is stored: it goes from "1" to "2", with the text type and the
        // trimmed text.
        assertEquals("1 1|2|texto|Tudo ótimo!", all.size() + " " + m.cod_perfil + "|" + m.cod_perfil_para + "|" + m.tipo_msg + "|" + m.text);
    }

    @Test
    public void refreshedTokenReachesServerOnlyWhenSignedIn() throws Exception {
        UserModel ana = signIn("ana@exemplo.com.br", "ana123").user;
        // With no user set, a token refresh must not reach the backend.
        Application.getInstance().setUser(null);
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        Thread.sleep(500); // lets a report arrive
        assertNull(backend.tokenOf("1"));

        Application.getInstance().setUser(ana);
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        // Once a user is set, the same refresh stores the current FirebaseInstanceId token for
        // user "1".
        String token = FirebaseInstanceId.getInstance().getToken();
        waitFor(() -> token.equals(backend.tokenOf("1")));
    }
}
