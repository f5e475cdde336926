package com.telsario.huanreader.http;

import static org.junit.Assert.assertTrue;

import com.loopj.android.http.RequestParams;
import com.telsario.huanreader.ApiStub;
import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.bean.ChapterDetailData;
import com.telsario.huanreader.http.request.ChapterDetailNewRequest;
import com.telsario.stub.api.ApiServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The request tests' common start: the stand-in started before the Application exists, its seed
 * data fresh for each test, and reader01 (id 1, balance 100) signed in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTest {
	static ApiServer server;

	@BeforeClass
	public static void startApi() {
		server = ApiStub.start();
	}

	@Before
	public void freshData() {
		server = ApiStub.start();
		ApiStub.signIn("reader01", 1, 0);
	}

	/** A chapter as the reader fetches it for the signed-in user (direction null, "pre" or "next"). */
	static ChapterDetailData chapter(String direction, String code, String novelId) {
		String un = ChatReaderApplication.userInfo.username;
		Answer a = Answer.of(x -> new ChapterDetailNewRequest().get("read", 0, direction, code, un, novelId, x));
		assertTrue(a.message, a.ok);
		return a.data();
	}

	static RequestParams params(Object... kv) {
		RequestParams p = new RequestParams();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			p.put((String) kv[i], String.valueOf(kv[i + 1]));
		}
		return p;
	}
}
