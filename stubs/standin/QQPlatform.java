// Stand-in for the QQ game-zone platform server that the game's platform client (package unnamed)
// talks to at mbsvrt.example (not its code): serve it with
// StandInServer.start().serve(QQPlatform.HOST, new QQPlatform()).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers in the flat TML the client parses: self-closing elements whose data are all in
 * attributes. It keeps the scores it is sent (the best one per player, each guest upload a player
 * of its own) and the sessions it hands out at login. The feed (every _type alike) lists the
 * players by score, the upload stores the score, login and verify answer with session fields, the
 * pages are built from that state, and pay never succeeds.
 */
public class QQPlatform implements HttpHandler {
	public static final String HOST = "mbsvrt.example";

	private static class Player {
		String uid;
		String nick;
		int score;
		String dataValue = "";
	}

	private final Map<String, Player> players = new HashMap<String, Player>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	private int issued;

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> p = StandInServer.params(exchange);
		String uid = sessions.get(value(p, "_sid"));
		StringBuilder tml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><tml>");
		if (path.equals("/invoke/getFeedInfo.m")) {
			List<Player> ranked = ranking();
			int size = number(value(p, "_size"), 10);
			for (int i = 0; i < ranked.size() && i < size; i++) {
				Player r = ranked.get(i);
				tml.append(element("struct", "id", "9", "uid", r.uid, "nickName", r.nick, "score", String.valueOf(r.score),
						"sex", "0", "dataValue", "1".equals(value(p, "_withDataValue")) ? r.dataValue : ""));
			}
			tml.append(result(9, 0, ""));
		} else if (path.equals("/invoke/uploadData.m")) {
			int score = number(value(p, "_score"), -1);
			if (score < 0) {
				tml.append(result(3, -1, "成绩无效"));
			} else if (uid == null && !value(p, "_sid").isEmpty()) {
				tml.append(result(3, -1, "登录已过期"));
			} else {
				Player r = uid == null ? null : players.get(uid);
				if (r == null) {
					r = new Player();
					r.uid = uid != null ? uid : String.valueOf(20000 + ++issued);
					r.nick = uid != null ? "QQ" + uid : "游客" + issued;
					players.put(r.uid, r);
				}
				r.score = Math.max(r.score, score);
				r.dataValue = clean(value(p, "_dataValue"));
				tml.append(result(3, 0, "上传成功"));
			}
		} else if (path.equals("/loginInput.m")) {
			tml.append(element("a", "text", "QQ号码:")).append(element("input", "name", "qq", "max", "12"))
					.append("<br/>").append(element("a", "text", "密码:"))
					.append(element("input", "name", "pwd", "format", "65536", "max", "16")).append("<br/>")
					.append(element("button", "text", "登录", "href", "login.m", "addField", "qq&pwd"));
		} else if (path.equals("/login.m")) {
			String qq = clean(value(p, "qq"));
			if (qq.isEmpty() || value(p, "pwd").isEmpty()) {
				tml.append(result(1, 1, "请输入QQ号码和密码"));
			} else {
				String sid = "s" + (++issued);
				sessions.put(sid, qq);
				tml.append(element("cache", "name", "_uid", "value", qq)).append(element("cache", "name", "_sid", "value", sid))
						.append(element("cache", "name", "_a8", "value", "a" + issued))
						.append(element("a", "text", "登录成功: QQ" + qq)).append(result(1, 0, "登录成功"));
			}
		} else if (path.equals("/verify.m")) {
			tml.append(uid != null ? result(2, 0, "") : result(2, 1, "请先登录"));
		} else if (path.equals("/logout.m")) {
			sessions.remove(value(p, "_sid"));
			tml.append(element("cache", "name", "_uid", "value", "")).append(element("cache", "name", "_sid", "value", ""))
					.append(result(102, 0, ""));
		} else if (path.equals("/invoke/pay.m")) {
			tml.append(result(1, 1, "支付未完成"));
		} else if (path.equals("/scoreTop.m")) {
			tml.append(element("a", "text", "积分排行")).append("<partline/>");
			List<Player> ranked = ranking();
			for (int i = 0; i < ranked.size() && i < 10; i++) {
				tml.append(element("a", "text", (i + 1) + ". " + ranked.get(i).nick + "  " + ranked.get(i).score)).append("<br/>");
			}
			if (ranked.isEmpty()) {
				tml.append(element("a", "text", "暂无成绩")).append("<br/>");
			}
			tml.append(element("a", "text", "专区首页", "href", "index.m"));
		} else if (path.equals("/index.m")) {
			String[][] links = { { "积分排行", "scoreTop.m" }, { "我的资料", "profile.m" }, { "在线玩家", "onlineList.m" },
					{ "帮助", "help.m" }, { "登录", "loginInput.m" } };
			for (String[] link : links) {
				tml.append(element("a", "text", link[0], "href", link[1])).append("<br/>");
			}
		} else if (path.equals("/profile.m")) {
			Player r = uid == null ? null : players.get(uid);
			if (uid == null) {
				tml.append(element("a", "text", "未登录")).append("<br/>").append(element("a", "text", "登录", "href", "loginInput.m"));
			} else {
				tml.append(element("a", "text", "QQ" + uid)).append("<br/>")
						.append(element("a", "text", "最高分: " + (r == null ? 0 : r.score)));
			}
		} else if (path.equals("/onlineList.m")) {
			tml.append(element("a", "text", "在线玩家: " + sessions.size())).append("<br/>");
			for (String online : sessions.values()) {
				tml.append(element("a", "text", "QQ" + online)).append("<br/>");
			}
		} else if (path.equals("/help.m")) {
			tml.append(element("a", "text", "上传成绩后可在积分排行中查看名次。")).append("<br/>")
					.append(element("a", "text", "专区首页", "href", "index.m"));
		} else {
			StandInServer.reply(exchange, 404, "text/plain", "no such page: " + path);
			return;
		}
		StandInServer.reply(exchange, 200, "text/xml", tml.append("</tml>").toString());
	}

	private List<Player> ranking() {
		List<Player> ranked = new ArrayList<Player>(players.values());
		ranked.sort((a, b) -> b.score - a.score);
		return ranked;
	}

	private static String result(int id, int code, String msg) {
		return element("return", "id", String.valueOf(id), "code", String.valueOf(code), "msg", msg);
	}

	private static String element(String tag, String... attributes) {
		StringBuilder s = new StringBuilder("<").append(tag);
		for (int i = 0; i < attributes.length; i += 2) {
			s.append(' ').append(attributes[i]).append("=\"").append(clean(attributes[i + 1])).append('"');
		}
		return s.append("/>").toString();
	}

	// The client's parser decodes no entities, so a quote, which would end the value, is left out.
	private static String clean(String text) {
		return text.replace("\"", "");
	}

	private static String value(Map<String, String> params, String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	private static int number(String text, int otherwise) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
