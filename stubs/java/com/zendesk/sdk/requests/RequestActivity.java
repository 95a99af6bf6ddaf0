/*
 * Stand-in for the Zendesk Support SDK v1 (com.zendesk:sdk), a help-desk service that Maven Central
 * does not serve. It reads help-centre articles, article searches and the requester's tickets from
 * the replacement help desk (helpdesk.example, whose help centre the app's FAQ screens read too)
 * and sends support requests there.
 */
package com.zendesk.sdk.requests;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * The requester's requests and the screen for sending a new one: the tickets the help desk holds for
 * the identity's e-mail (each with its subject, status and message), a message field (and an
 * e-mail field when the identity the app set has no e-mail) and a Send button. The request goes to
 * the help desk under that identity; the screen then says whether it was sent.
 */
public class RequestActivity extends AppCompatActivity {

    private static final String REQUESTS = "https://helpdesk.example/api/v2/requests.json";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        final TextView tickets = new TextView(this);
        final EditText message = new EditText(this);
        message.setHint("How can we help you?");
        final AnonymousIdentity identity = (AnonymousIdentity) ZendeskConfig.INSTANCE.getIdentity();
        final EditText email = new EditText(this);
        email.setHint("Your e-mail address");
        email.setText(identity.getEmail());
        email.setVisibility(identity.getEmail() == null || identity.getEmail().isEmpty() ? View.VISIBLE : View.GONE);
        final TextView status = new TextView(this);
        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String text = message.getText().toString().trim();
                if (text.length() > 0 && email.getText().toString().trim().length() > 0) {
                    send(text, identity.getName(), email.getText().toString().trim(), status);
                }
            }
        });
        screen.addView(tickets);
        screen.addView(email);
        screen.addView(message);
        screen.addView(send);
        screen.addView(status);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(screen);
        setContentView(scroll);
        if (identity.getEmail() != null && !identity.getEmail().isEmpty()) {
            showTickets(identity.getEmail(), tickets);
        }
    }

    /** Reads the requester's tickets from the help desk and shows them. */
    private void showTickets(final String email, final TextView tickets) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder text = new StringBuilder();
                try (Scanner in = new Scanner(new URL(REQUESTS + "?email=" + URLEncoder.encode(email, "UTF-8")).openStream(), "UTF-8")) {
                    JSONArray requests = new JSONObject(in.useDelimiter("\\A").next()).getJSONArray("requests");
                    for (int i = 0; i < requests.length(); i++) {
                        JSONObject request = requests.getJSONObject(i);
                        text.append(i > 0 ? "\n\n" : "").append(request.optString("subject")).append(" (")
                                .append(request.optString("status")).append(")\n").append(request.optString("description"));
                    }
                } catch (Exception e) {
                    text.setLength(0);
                    text.append("Your requests could not be read.");
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tickets.setText(text);
                    }
                });
            }
        }, "RequestActivity").start();
    }

    private void send(final String text, final String name, final String email, final TextView status) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean sent;
                try {
                    JSONObject request = new JSONObject()
                            .put("subject", text.split("\n")[0])
                            .put("comment", new JSONObject().put("body", text))
                            .put("requester", new JSONObject().put("name", name).put("email", email));
                    HttpURLConnection connection = (HttpURLConnection) new URL(REQUESTS).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(new JSONObject().put("request", request).toString().getBytes(StandardCharsets.UTF_8));
                    }
                    sent = connection.getResponseCode() / 100 == 2;
                    connection.disconnect();
                } catch (Exception e) {
                    sent = false;
                }
                final boolean done = sent;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        status.setText(done ? "Your request was sent." : "Your request could not be sent.");
                    }
                });
            }
        }, "RequestActivity").start();
    }
}
