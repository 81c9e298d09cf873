package com.dalralio.lawyerapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dalralio.lawyerapp.model.UserInfo;
import com.dalralio.lawyerapp.server.StubServer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** THROWAWAY smoke run over every manifest activity. */
@RunWith(RobolectricTestRunner.class)
public class SmokeAllScreens {

	@Test
	public void asUser() throws Exception {
		run("13912340000", "1", "tv_user");
	}

	@Test
	public void asLawyer() throws Exception {
		run("13800000001", "2", "tv_lawyer");
	}

	private void run(String phone, String utype, String which) throws Exception {
		StubServer server = TestServer.start();
		if (server.store.memberByMobile(phone, utype) == null) {
			server.store.addMember(phone, "123456", utype);
		}
		Activity login = Robolectric.buildActivity(com.dalralio.lawyerapp.activity.LoginUserActivity.class).setup().get();
		login.findViewById("tv_user".equals(which) ? R.id.tv_user : R.id.tv_lawyer).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.et_phones)).setText(phone);
		((EditText) popup.findViewById(R.id.et_pwd)).setText("123456");
		popup.findViewById(R.id.tv_login).performClick();
		boolean ok = TestServer.await(() -> MyApplication.getInstance().isLoggedIn());
		final UserInfo user = MyApplication.getInstance().getUser();
		System.out.println("SMOKE[" + which + "] logged in: " + ok + " uid=" + user.getUid() + " type=" + user.getUserType());

		Map<String, Intent> intents = new LinkedHashMap<>();
		for (Method m : ActivityLauncher.class.getDeclaredMethods()) {
			if (!Modifier.isPublic(m.getModifiers()) || !Modifier.isStatic(m.getModifiers()) || m.getParameterCount() == 0) {
				continue;
			}
			Activity host = Robolectric.buildActivity(Activity.class).setup().get();
			Object[] args = new Object[m.getParameterCount()];
			Class<?>[] ts = m.getParameterTypes();
			for (int i = 0; i < ts.length; i++) {
				args[i] = value(ts[i], host);
			}
			try {
				m.invoke(null, args);
			} catch (Throwable t) {
				System.out.println("SMOKE[" + which + "] launcher " + m.getName() + " threw " + t.getCause());
			}
			Intent next = shadowOf(host).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				String cls = next.getComponent().getClassName();
				if (!intents.containsKey(cls)) {
					intents.put(cls, next);
				}
			}
		}
		String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
		Matcher mm = Pattern.compile("<activity android:name=\"([^\"]+)\"").matcher(manifest);
		StringBuilder report = new StringBuilder();
		int n = 0;
		int bad = 0;
		while (mm.find()) {
			String name = mm.group(1);
			String cls = name.startsWith(".") ? "com.dalralio.lawyerapp" + name : name;
			if (cls.endsWith("LoginUserActivity") || cls.endsWith("StartActivity")) {
				continue;
			}
			n++;
			MyApplication.getInstance().setUser(user);
			MyApplication.getInstance().setLoggedIn(true);
			Intent in = intents.get(cls);
			String stage = "build";
			try {
				Class<? extends Activity> c = Class.forName(cls).asSubclass(Activity.class);
				if (Modifier.isAbstract(c.getModifiers())) {
					n--;
					continue;
				}
				if (in == null) {
					in = new Intent(RuntimeEnvironment.getApplication(), c);
				}
				ActivityController<? extends Activity> ctl = Robolectric.buildActivity(c, in);
				stage = "setup";
				ctl.setup();
				stage = "idle";
				long end = System.currentTimeMillis() + 700;
				while (System.currentTimeMillis() < end) {
					shadowOf(Looper.getMainLooper()).idle();
					Thread.sleep(20);
				}
				stage = "destroy";
				ctl.pause().stop().destroy();
				shadowOf(Looper.getMainLooper()).idle();
			} catch (Throwable t) {
				bad++;
				StringWriter sw = new StringWriter();
				t.printStackTrace(new PrintWriter(sw));
				String[] lines = sw.toString().split("\n");
				StringBuilder s = new StringBuilder();
				int k = 0;
				for (String l : lines) {
					if (k < 4 || l.contains("com.dalralio") || l.startsWith("Caused by")) {
						s.append(l).append('\n');
					}
					k++;
					if (s.length() > 3000) {
						break;
					}
				}
				report.append("SMOKE[" + which + "] CRASH " + cls + " at " + stage + (intents.containsKey(cls) ? "" : " (no launcher)") + "\n" + s);
			}
		}
		System.out.println(report);
		System.out.println("SMOKE[" + which + "] screens " + n + ", crashed " + bad);
	}

	private static Object value(Class<?> t, Activity host) throws Exception {
		if (t == android.content.Context.class) {
			return host;
		}
		if (t == String.class) {
			return "1";
		}
		if (t == int.class) {
			return 1;
		}
		if (t == long.class) {
			return 60L;
		}
		if (t == double.class) {
			return 100.0;
		}
		if (t == boolean.class) {
			return false;
		}
		if (t == ArrayList.class) {
			ArrayList<String> l = new ArrayList<>();
			l.add("http://127.0.0.1/upload/1/a.png");
			return l;
		}
		if (t == HashMap.class) {
			HashMap<String, String> m = new HashMap<>();
			for (String k : new String[] { "orderid", "pay_orderno", "amount", "real_amount", "youhuiprice", "is_pay_another",
					"real_name", "identity", "zhiyen", "jigou", "zhiyeImgId", "identityImgId", "pwd", "pract_bodies_province",
					"pract_bodies_city", "sex", "phone" }) {
				m.put(k, "1");
			}
			return m;
		}
		Object o = t.getDeclaredConstructor().newInstance();
		for (Method s : t.getMethods()) {
			if (s.getName().startsWith("set") && s.getParameterCount() == 1) {
				Class<?> p = s.getParameterTypes()[0];
				try {
					if (p == String.class) {
						s.invoke(o, "1");
					} else if (p == int.class) {
						s.invoke(o, 1);
					}
				} catch (Throwable ignored) {
				}
			}
		}
		return o;
	}
}
