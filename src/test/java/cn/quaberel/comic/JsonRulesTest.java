package cn.quaberel.comic;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.quaberel.comic.jsonmodel.Json_ClientStart;
import cn.quaberel.comic.jsonmodel.Json_ComicList;
import cn.quaberel.comic.jsonmodel.Json_Common;
import cn.quaberel.comic.jsonmodel.Json_UserLogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Json_*: keys are read in order; a missing key stops there and leaves the later fields unset. */
@RunWith(RobolectricTestRunner.class)
public class JsonRulesTest {

	@Test
	public void missingKeysLeaveTheLaterFieldsUnset() throws Exception {
		// Shared prefix with rsp and message; JSONObject also accepts the single quotes used here.
		String head = "{'rsp':'ok','message':'',";
		// Signed out, clientstart has no "user": everything before it is read
		Json_ClientStart start = new Json_ClientStart(new JSONObject(head + "'loginstatus':false,'downmaxthread':2,"
				+ "'downwaitmillisecond':10,'comiclistorderby':[{'name':'更新','value':1}],'toplistorderby':[],"
				+ "'update':{'version':'3.1','content':'c','url':'u'}}"));
		assertEquals(1, start.arrComicListOrderBy.get(0).value);
		assertEquals("3.1", start.update.version);
		assertNull(start.user);
		// Here "update" lacks content and url, so the whole update stays null rather than half
		// filled.
		start = new Json_ClientStart(new JSONObject(head + "'loginstatus':false,'downmaxthread':2,"
				+ "'downwaitmillisecond':10,'comiclistorderby':[],'update':{'version':'3.1'}}"));
		assertNull(start.update);

		// A list row with keys missing still counts; a missing list leaves the counters read before it
		Json_ComicList list = new Json_ComicList(new JSONObject(head
				+ "'page':1,'totalpage':2,'orderby':1,'comiccount':12,'comiclist':[{'id':5}]}"));
		assertEquals(5, list.arrComicList.get(0).id);
		// A key missing inside a row reads as an empty string, not null.
		assertEquals("", list.arrComicList.get(0).title);
		list = new Json_ComicList(new JSONObject(head + "'page':1,'totalpage':2,'orderby':1,'comiccount':12}"));
		assertEquals(12, list.comicCount);
		// The list exists before its key is read, so a missing list leaves it empty, not null.
		assertEquals(0, list.arrComicList.size());

		// Without "status" the boxed status stays null (neither success nor failure)
		assertNull(new Json_Common(new JSONObject("{'rsp':'ok','message':''}")).status);
		Json_UserLogin login = new Json_UserLogin(new JSONObject("{'rsp':'fail','message':'帐号或密码错误','status':false}"));
		assertEquals(false, login.status);
		assertNull(login.user);
	}
}
