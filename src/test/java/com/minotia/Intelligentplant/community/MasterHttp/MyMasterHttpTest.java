/*
 * Drives MyMasterHttp against the test server through its callback listener. Each call's result
 * arrives as a Bundle, and the tests check its "message" string and parse its "data" string as
 * JSON. Afterwards they read the server's store to confirm what the call changed there. Before
 * every test, the setup registers the listener and creates an account that owns one device, so the
 * garden and rule tests have a key and a MAC to send.
 */
package com.minotia.Intelligentplant.community.MasterHttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.google.gson.Gson;
import com.minotia.Intelligentplant.ServerTestBase;
import com.minotia.Intelligentplant.ui.SceneActivity.bean.SceneBean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MyMasterHttpTest extends ServerTestBase {
    private static final String MAC = "C4BE84640001";
    private final MyMasterHttp http = new MyMasterHttp(RuntimeEnvironment.getApplication());
    private String key;

    @Before
    public void deviceOfAnAccount() {
        // The listener must be set before any request, because results come back only through it;
        // each Bundle it receives goes to bundles.add.
        http.setOnMasterHttpCallBackListener(bundles::add);
        key = account("ann@example.com");
        // Registers the MAC under the account's user, so bindDevice and setrules name a device the
        // server already holds for that key.
        server.store().addDevice(server.store().userByKey(key), MAC);
    }

    @Test
    public void createsBindsToAndDeletesAGarden() throws Exception {
        Bundle created = reply(() -> http.createGarden(key, "Patio", "Paris", "outdoor", false));
        assertEquals("Success", created.getString("message"));
        // The garden id comes only from the create reply, at Data.GardenId in its data JSON, and
        // deleteGarden needs it at the end.
        String id = JSON.parseObject(created.getString("data")).getJSONObject("Data").getString("GardenId");
        assertEquals("Success", reply(() -> http.bindDevice(key, new String[]{MAC}, "Patio")).getString("message"));
        // Parsing the reply with Gson into SceneBean checks that it fits the bean the scene screen
        // uses, not just that it is valid JSON.
        SceneBean gardens = new Gson().fromJson(reply(() -> http.getGardens(key)).getString("data"), SceneBean.class);
        assertEquals(MAC, gardens.getData().get(0).getDevices().get(0).getMac());

        assertEquals("Success", reply(() -> http.deleteGarden(key, id)).getString("message"));
        assertTrue(server.store().gardens.isEmpty());
    }

    @Test
    public void setsGetsAndDeletesARule() throws Exception {
        assertEquals("Success", reply(() -> http.setrules(key, MAC, "0100e001", "Morning", "1")).getString("message"));
        // Takes the first rule the server returns; its RuleId is the value deleterule needs
        // further down.
        JSONObject rule = JSON.parseObject(reply(() -> http.getrules(key, MAC)).getString("data")).getJSONArray("Rules").getJSONObject(0);
        assertEquals("Morning", rule.getString("Name"));
        assertEquals("0100e001", rule.getString("Cmd"));

        assertEquals("Success", reply(() -> http.deleterule(key, rule.getString("RuleId"))).getString("message"));
        assertTrue(server.store().rules.isEmpty());
    }

    @Test
    public void getsTheWeatherForAPlace() throws Exception {
        Bundle weather = reply(() -> http.getWeather("Paris"));
        assertEquals("Success", weather.getString("message"));
        assertEquals("Paris", JSONPath.eval(JSON.parse(weather.getString("data")), "$.query.results.channel.location.city"));
    }
}
