package com.lorderex.broker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The broker program's start (README "Start"): the stand-in backend on loopback, the launcher's intent,
 * a few seconds of running, then a screenshot (target/broker-start.png) and the texts on screen.
 * Optional user steps: -Dbroker.accept=true taps the disclosure's accept button;
 * -Dbroker.login=email:password signs in on the web login page. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrokerStart {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        try {
            host.launch();
            host.run(3000);
            if (Boolean.getBoolean("broker.accept")) {
                host.current().findViewById(R.id.btn_disclosure_ok).performClick();
                host.run(2000);
            }
            String login = System.getProperty("broker.login");
            if (login != null) {
                host.signIn(login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1));
                host.run(Long.getLong("broker.seconds", 8) * 1000);
            }
            host.screenshot(new File("target/broker-start.png"));
            System.out.println("Screen: " + host.current().getClass().getSimpleName());
            for (String text : host.texts()) System.out.println("  " + text);
        } finally {
            host.stop();
        }
    }
}
