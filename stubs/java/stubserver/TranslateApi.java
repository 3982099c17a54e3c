/*
 * Replacement server standing in for the text translation service the conference room's
 * subtitles call (Translator v3 shape: POST /translate?to=<language> with [{"Text": ...}], answer
 * [{"translations":[{"text": ..., "to": ...}]}]). It translates with the seed's word table
 * ("translations": target language -> word -> translation), longest word first; what the table
 * does not know stays as it is.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

class TranslateApi {

	static void register(ReplacementServer s) {
		s.routes.put("/translate", r -> {
			JSONObject words = s.seed.getJSONObject("translations").getJSONObject(r.s("to"));
			JSONArray out = new JSONArray();
			for (Object item : JSON.parseArray(new String(r.body, StandardCharsets.UTF_8))) {
				String text = ((JSONObject) item).getString("Text");
				JSONObject t = new JSONObject(true);
				t.put("text", words == null ? text : translate(text, words));
				t.put("to", r.s("to"));
				JSONArray translations = new JSONArray();
				translations.add(t);
				out.add(new JSONObject().fluentPut("translations", translations));
			}
			return out.toJSONString().getBytes(StandardCharsets.UTF_8);
		});
	}

	static String translate(String text, JSONObject words) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < text.length();) {
			String word = null;
			for (String w : words.keySet()) {
				if (text.startsWith(w, i) && (word == null || w.length() > word.length())) {
					word = w;
				}
			}
			String piece = word == null ? text.substring(i, i + 1) : words.getString(word);
			if (word != null && out.length() > 0 && out.charAt(out.length() - 1) != ' ') {
				out.append(' ');
			}
			out.append(piece);
			i += word == null ? 1 : word.length();
		}
		return out.toString().trim();
	}
}
