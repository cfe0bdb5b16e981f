package com.renrazo.copystorm.license;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import com.google.gson.Gson;
import com.zalroro.util.HttpClientFactory;
import com.zalroro.util.HttpClientSettings;

/**
 * The licence server. A question is a form POST to its URL naming what the licence is for; the
 * answer is JSON whose "granted" decides and whose "message" says why. Any other status than 200 is
 * a refusal whose reason is the body, and a server that cannot be reached makes the question throw.
 */
public class LicenseServer {
	private static final int TIMEOUT = 30000;
	private final String url;

	public LicenseServer(String nurl) {
		this.url = nurl;
	}

	public LicenseAnswer ask(Map<String, String> question) throws IOException {
		HttpClientSettings settings = new HttpClientSettings();
		settings.setConnectionTimeout(TIMEOUT);
		settings.setReadTimeout(TIMEOUT);
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		question.forEach((name, value) -> form.add(new BasicNameValuePair(name, value)));
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(form, StandardCharsets.UTF_8));
		try (CloseableHttpClient client = HttpClientFactory.getInstance().createClient(settings);
				CloseableHttpResponse response = client.execute(post)) {
			String body = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
			if (200 != response.getStatusLine().getStatusCode()) {
				return new LicenseAnswer(false, StringUtils.isBlank(body) ? response.getStatusLine().toString() : body);
			}
			LicenseAnswer answer = null;
			try {
				answer = new Gson().fromJson(body, LicenseAnswer.class);
			} catch (RuntimeException e) {
				// Not JSON: a refusal, below.
			}
			if (null == answer) {
				return new LicenseAnswer(false, "The licence server gave no answer: " + body);
			}
			return answer;
		}
	}
}
