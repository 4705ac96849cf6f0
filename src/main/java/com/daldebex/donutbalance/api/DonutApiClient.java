/*
 * Fetches money-leaderboard pages and per-player stats from a remote HTTP JSON API and turns the
 * replies into small result objects. Each request runs on the client's own thread pool and returns
 * a CompletableFuture that holds null when the network call fails or is interrupted, and otherwise
 * a response carrying the HTTP status. Parsing accepts several reply shapes by trying other field
 * names and nesting levels, and getString reduces each accepted value to a string. testApiKey
 * reuses the leaderboard call and judges the key from the status code.
 */
package com.daldebex.donutbalance.api;

import com.daldebex.donutbalance.BalCheckerMod;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DonutApiClient {
	/**
	 * The base address can be overridden with the balchecker.apiBase system property, which is
	 * read once when the class loads.
	 */
	private static final String API_BASE = System.getProperty("balchecker.apiBase", "https://api.donutsmp.net");
	private static final Gson GSON = new Gson();
	private static final int TIMEOUT_MS = 8_000;

	private final String apiKey;
	private final HttpClient httpClient;
	/**
	 * Four daemon threads carry the blocking send calls, so at most four requests run at once and
	 * the pool does not keep the JVM alive at exit.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
		Thread t = new Thread(r, "BalChecker-API");
		t.setDaemon(true);
		return t;
	});

	public DonutApiClient(String apiKey) {
		// A null key becomes an empty string, so the Authorization header is always built from a
		// non-null value.
		this.apiKey = apiKey == null ? "" : apiKey.trim();
		this.httpClient = HttpClient.newBuilder().connectTimeout(Duration.ofMillis(TIMEOUT_MS)).build();
	}

	/**
	 * Checks only the trimmed length and does not contact the server: a key of at least 10
	 * characters passes, and a shorter one such as an empty string does not.
	 */
	public boolean hasValidKey() {
		return apiKey != null && apiKey.length() >= 10;
	}

	public CompletableFuture<LeaderboardResponse> fetchMoneyLeaderboard(int page) {
		String url = API_BASE + "/v1/leaderboards/money/" + page;
		// The blocking HttpClient.send runs on this client's executor rather than on the common
		// pool.
		return CompletableFuture.supplyAsync(() -> {
			try {
				HttpRequest req = HttpRequest.newBuilder()
						.uri(URI.create(url))
						.timeout(Duration.ofMillis(TIMEOUT_MS))
						.header("Accept", "application/json")
						.header("Authorization", "Bearer " + apiKey)
						.GET()
						.build();
				// Status and body go to the parser whatever the status is, and the parser always
				// returns an object, so null reaches the caller only from the catch blocks below.
				HttpResponse<String> res = httpClient.send(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
				return parseLeaderboardResponse(res.statusCode(), res.body());
			} catch (IOException e) {
				BalCheckerMod.LOGGER.warn("[BalChecker] API leaderboard failed: {}", e.getMessage());
				return null;
			} catch (InterruptedException e) {
				// Catching InterruptedException clears the interrupt flag, so it is set again here
				// for the pool thread to see.
				Thread.currentThread().interrupt();
				return null;
			}
		}, executor);
	}

	public CompletableFuture<StatsResponse> fetchPlayerStats(String username) {
		try {
			// Encoding lets names with reserved characters form one path segment; URLEncoder
			// throws on a null name, and the outer catch turns that into an already completed null
			// future.
			String encoded = URLEncoder.encode(username, StandardCharsets.UTF_8);
			String url = API_BASE + "/v1/stats/" + encoded;
			return CompletableFuture.supplyAsync(() -> {
				try {
					HttpRequest req = HttpRequest.newBuilder()
							.uri(URI.create(url))
							.timeout(Duration.ofMillis(TIMEOUT_MS))
							.header("Accept", "application/json")
							.header("Authorization", "Bearer " + apiKey)
							.GET()
							.build();
					HttpResponse<String> res = httpClient.send(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
					String body = res.body();
					// These diagnostics run only when tracing is on and log the status, body
					// length and top-level and result keys; their parse is separate, and its
					// failure does not affect the real parse below.
					if (BalCheckerMod.TRACE_STAGES) {
						BalCheckerMod.LOGGER.info("[BalChecker][6-api] HTTP {} status={} bodyLen={} authHeader=present",
								username, res.statusCode(), body != null ? body.length() : 0);
						if (body != null && !body.isBlank()) {
							try {
								JsonObject root = GSON.fromJson(body, JsonObject.class);
								if (root != null) {
									Set<String> keys = root.keySet();
									BalCheckerMod.LOGGER.info("[BalChecker][6-api] JSON topKeys={}", keys);
									if (root.has("result")) {
										JsonElement re = root.get("result");
										if (re != null && re.isJsonObject()) {
											Set<String> rk = re.getAsJsonObject().keySet();
											BalCheckerMod.LOGGER.info("[BalChecker][6-api] result keys={}", rk);
										}
									}
								}
							} catch (Exception ex) {
								BalCheckerMod.LOGGER.info("[BalChecker][6-api] JSON parse for keys failed: {}", ex.getMessage());
							}
						}
					}
					StatsResponse parsed = parseStatsResponse(res.statusCode(), body, username);
					if (BalCheckerMod.TRACE_STAGES) {
						BalCheckerMod.LOGGER.info("[BalChecker][6-api] parseStatsResponse {} money={} error={} status={}",
								username, parsed != null && parsed.money != null ? "present" : "null",
								parsed != null ? parsed.error : "n/a", res.statusCode());
					}
					return parsed;
				} catch (IOException e) {
					if (BalCheckerMod.TRACE_STAGES) {
						BalCheckerMod.LOGGER.info("[BalChecker][6-api] IO FAILED {}: {}", username, e.getMessage());
					}
					BalCheckerMod.LOGGER.warn("[BalChecker] API stats failed for {}: {}", username, e.getMessage());
					return null;
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return null;
				}
			}, executor);
		} catch (Exception e) {
			BalCheckerMod.LOGGER.warn("[BalChecker] API stats encode failed for {}: {}", username, e.getMessage());
			return CompletableFuture.completedFuture(null);
		}
	}

	public CompletableFuture<ApiTestResult> testApiKey() {
		// Page 1 of the leaderboard serves as the probe: null means the network call failed, 401
		// and 429 get their own messages, any other status of 400 or more is reported as "HTTP n",
		// and every status below 400 counts as valid.
		return fetchMoneyLeaderboard(1).thenApply(resp -> {
			if (resp == null) return new ApiTestResult(false, "Request failed");
			if (resp.status == 401) return new ApiTestResult(false, "Invalid API key");
			if (resp.status == 429) return new ApiTestResult(false, "Rate limited");
			if (resp.status >= 400) return new ApiTestResult(false, "HTTP " + resp.status);
			return new ApiTestResult(true, "API key valid");
		});
	}

	private LeaderboardResponse parseLeaderboardResponse(int status, String body) {
		LeaderboardResponse r = new LeaderboardResponse();
		r.status = status;
		// A non-200 or empty reply gives a response with the status and an empty entries list,
		// never null.
		if (status != 200 || body == null || body.isBlank()) return r;
		try {
			JsonObject root = GSON.fromJson(body, JsonObject.class);
			if (root == null) return r;
			JsonElement resultEl = root.get("result");
			if (resultEl == null || !resultEl.isJsonArray()) return r;
			// Elements that are not objects are skipped; each entry falls back from username to
			// name and from value to balance, so a missing field stays null instead of dropping
			// the entry.
			for (JsonElement el : resultEl.getAsJsonArray()) {
				if (!el.isJsonObject()) continue;
				JsonObject o = el.getAsJsonObject();
				LeaderboardEntry e = new LeaderboardEntry();
				e.username = getString(o, "username");
				if (e.username == null) e.username = getString(o, "name");
				e.uuid = getString(o, "uuid");
				e.value = getString(o, "value");
				if (e.value == null) e.value = getString(o, "balance");
				r.entries.add(e);
			}
		} catch (JsonParseException e) {
			BalCheckerMod.LOGGER.warn("[BalChecker] Parse error leaderboard: {}", e.getMessage());
		}
		return r;
	}

	private StatsResponse parseStatsResponse(int status, String body, String username) {
		StatsResponse r = new StatsResponse();
		r.status = status;
		// Only 401 and 404 set error; any other failure leaves both error and money null, so
		// callers must read status to tell such cases apart.
		if (status == 401) {
			r.error = "Invalid API key";
			if (BalCheckerMod.TRACE_STAGES) BalCheckerMod.LOGGER.info("[BalChecker][6-api] parse 401 Invalid API key");
			return r;
		}
		if (status == 404) {
			r.error = "Player not found";
			if (BalCheckerMod.TRACE_STAGES) BalCheckerMod.LOGGER.info("[BalChecker][6-api] parse 404 Player not found");
			return r;
		}
		if (status != 200 || body == null || body.isBlank()) {
			if (BalCheckerMod.TRACE_STAGES) BalCheckerMod.LOGGER.info("[BalChecker][6-api] parse SKIP status={} bodyEmpty={}", status, body == null || body.isBlank());
			return r;
		}
		try {
			JsonObject root = GSON.fromJson(body, JsonObject.class);
			if (root == null) return r;
			JsonElement resultEl = root.get("result");
			JsonElement dataEl = root.get("data");
			JsonElement statsEl = root.get("stats");
			// Each candidate container is kept only if it is a JSON object; an array or primitive
			// under these keys counts as absent.
			JsonObject result = resultEl != null && resultEl.isJsonObject() ? resultEl.getAsJsonObject() : null;
			JsonObject data = dataEl != null && dataEl.isJsonObject() ? dataEl.getAsJsonObject() : null;
			JsonObject stats = statsEl != null && statsEl.isJsonObject() ? statsEl.getAsJsonObject() : null;

			// Look for the money value at the top level first, then in the nested objects
			r.money = getString(root, "money");
			// Full search order: root money, root balance, result money, result balance,
			// result.data balance, data money, data balance, stats money, stats balance, and the
			// first non-null wins. For example, {"result":{"data":{"balance":12.5}}} gives "12.5".
			if (r.money == null) r.money = getString(root, "balance");
			if (r.money == null && result != null) {
				r.money = getString(result, "money");
				if (r.money == null) r.money = getString(result, "balance");
				// Only balance is read from result.data, not money.
				if (r.money == null && result.has("data")) {
					JsonElement rd = result.get("data");
					if (rd != null && rd.isJsonObject()) r.money = getString(rd.getAsJsonObject(), "balance");
				}
			}
			if (r.money == null && data != null) {
				r.money = getString(data, "money");
				if (r.money == null) r.money = getString(data, "balance");
			}
			if (r.money == null && stats != null) {
				r.money = getString(stats, "money");
				if (r.money == null) r.money = getString(stats, "balance");
			}
			// A missing money value is only logged; the response still returns with its 200 status
			// and money left null.
			if (r.money == null) {
				BalCheckerMod.LOGGER.warn("[BalChecker] Money field not found in API response for {}", username);
			}
		} catch (JsonParseException e) {
			if (BalCheckerMod.TRACE_STAGES) BalCheckerMod.LOGGER.info("[BalChecker][6-api] parse JsonParseException: {}", e.getMessage());
			BalCheckerMod.LOGGER.warn("[BalChecker] Parse error stats for {}: {}", username, e.getMessage());
		}
		return r;
	}

	/**
	 * Returns null for absent keys, JSON null, objects, arrays and booleans, and returns strings
	 * unchanged. Numbers are read as double and printed, so 1500 becomes "1500.0", and a large
	 * value such as 15000000000 comes back as "1.5E10".
	 */
	private static String getString(JsonObject o, String key) {
		if (!o.has(key)) return null;
		JsonElement v = o.get(key);
		if (v == null || v.isJsonNull()) return null;
		if (v.isJsonPrimitive()) {
			JsonPrimitive prim = v.getAsJsonPrimitive();
			if (prim.isNumber()) return String.valueOf(prim.getAsDouble());
			if (prim.isString()) return prim.getAsString();
		}
		return null;
	}

	/**
	 * status is always set; entries starts empty and only grows on a 200 reply whose result is an
	 * array.
	 */
	public static class LeaderboardResponse {
		public int status;
		public List<LeaderboardEntry> entries = new ArrayList<>();
	}

	public static class LeaderboardEntry {
		public String username;
		public String uuid;
		public String value;
	}

	/**
	 * money is the raw string from getString, not a parsed number, and error is set only for 401
	 * and 404.
	 */
	public static class StatsResponse {
		public int status;
		public String error;
		public String money;
	}

	/**
	 * Outcome of testApiKey: a success flag plus a short message for display.
	 */
	public static class ApiTestResult {
		public final boolean success;
		public final String message;

		public ApiTestResult(boolean success, String message) {
			this.success = success;
			this.message = message;
		}
	}
}
