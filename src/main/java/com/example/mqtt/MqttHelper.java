package com.example.mqtt;

import android.content.Context;

import com.example.utils.LogUtil;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * The signed-in user's connection to the message broker (MQTT). The broker's address is the
 * system property tjhd.mqtt.url (e.g. tcp://host:1883); without it nothing connects. Connecting
 * runs in the background and never holds up the caller: a broker that cannot be reached is only
 * logged.
 */
public class MqttHelper {
    private MqttAsyncClient client;

    /** Connects as user with the token as password; a connection still open is closed first. */
    public synchronized void connect(Context context, String user, String token, String clientId) {
        String url = System.getProperty("tjhd.mqtt.url", "");
        if (url.isEmpty()) {
            return;
        }
        disconnect();
        try {
            client = new MqttAsyncClient(url, clientId, new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName(user);
            options.setPassword(token.toCharArray());
            options.setAutomaticReconnect(true);
            options.setCleanSession(true);
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    LogUtil.e("MqttHelper", "connected to " + url);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    LogUtil.e("MqttHelper", "cannot connect to " + url + ": " + exception);
                }
            });
        } catch (MqttException | IllegalArgumentException e) {
            LogUtil.e("MqttHelper", "cannot connect to " + url + ": " + e);
        }
    }

    private void disconnect() {
        if (client == null) {
            return;
        }
        try {
            client.disconnectForcibly(0, 0);
            client.close();
        } catch (MqttException ignored) {
        }
        client = null;
    }
}
