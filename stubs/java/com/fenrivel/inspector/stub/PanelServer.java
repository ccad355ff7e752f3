/*
 * Stub web service: a small stand-in for the panel server that BusinessService calls, which can't
 * be had here. It runs in the JVM that hosts the app (the tests and the README's start command),
 * listens on the port of the ws_host string, holds a few panel members, survey operations and
 * iCodes, and keeps sessions and every change in memory.
 */
package com.fenrivel.inspector.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PanelServer {

	static class Member {
		String username, passwordMd5, firstName, lastName, email;
		int points;

		Member(String username, String passwordMd5, String firstName, String lastName, String email, int points) {
			this.username = username;
			this.passwordMd5 = passwordMd5;
			this.firstName = firstName;
			this.lastName = lastName;
			this.email = email;
			this.points = points;
		}
	}

	static class Operation {
		String id, title, description, codeType;
		int bonus;
		List<String> codes;

		Operation(String id, String title, String description, String codeType, int bonus, String... codes) {
			this.id = id;
			this.title = title;
			this.description = description;
			this.codeType = codeType;
			this.bonus = bonus;
			this.codes = Arrays.asList(codes);
		}
	}

	static class Icode {
		Member owner;
		String question, answer;
		JSONArray survey;
		int points;
		boolean reported;

		Icode(Member owner, String question, String answer, JSONArray survey, int points) {
			this.owner = owner;
			this.question = question;
			this.answer = answer;
			this.survey = survey;
			this.points = points;
		}
	}

	private static HttpServer server;
	private static PanelServer panel;

	private final String base;
	private final Map<String, Member> members = new HashMap<String, Member>();
	private final Map<String, Member> sessions = new HashMap<String, Member>();
	private final Map<String, Operation> operations = new LinkedHashMap<String, Operation>();
	private final Map<String, Icode> icodes = new HashMap<String, Icode>();

	/**
	 * Serves at the port that wsHost names, with the panel's data as it starts; a call while it runs
	 * only lays the data anew.
	 */
	public static synchronized void start(String wsHost) throws IOException {
		URI uri = URI.create(wsHost);
		panel = new PanelServer(wsHost);
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					panel.handle(exchange);
				}
			});
			server.start();
		}
	}

	PanelServer(String base) {
		this.base = base;
		Member anna = member(new Member("anna", "e52d98c459819a11775936d8dfbb7929", "Anna", "Berg", "anna@example.org", 120));
		Member ben = member(new Member("ben", "e54cfb3714f76cedd4b27889e1f6a174", "Ben", "Kraus", "ben@example.org", 40));
		operation(new Operation("1", "Shopping habits", "Ten questions about how you shop.", "NO_CODE", 30));
		operation(new Operation("2", "In-store survey", "Scan the code at the till to start.", "QR_CODE", 50, "STORE-4711"));
		icodes.put("1234567", new Icode(anna, "What colour was the envelope?", "blue", null, 20));
		icodes.put("2345678", new Icode(anna, "", null, null, 15));
		icodes.put("3456789", new Icode(anna, "", null, orderSurvey(), 40));
		icodes.put("7654321", new Icode(ben, "", null, null, 10));
	}

	private Member member(Member member) {
		members.put(member.username, member);
		return member;
	}

	private void operation(Operation operation) {
		operations.put(operation.id, operation);
	}

	/**
	 * The survey of an iCode: q2 follows "By phone" of q1, the text question q3 follows "Drinks" of
	 * q2, q4 follows "Online" of q1, and q5, like q1, has no parent answer (sent as JSON null).
	 */
	private static JSONArray orderSurvey() {
		return new JSONArray(Arrays.asList(
				question("q1", "SINGLE_SEL", "How did you order?", null, false, "a11", "By phone", "a12", "Online"),
				question("q2", "MULTI_SEL", "What did you order?", "a11", false, "a21", "Food", "a22", "Drinks"),
				question("q3", "TEXT", "How were the drinks?", "a22", false),
				question("q4", "SELECTBOX", "Which website?", "a12", true, "a41", "Our shop", "a42", "Another shop"),
				question("q5", "SINGLE_SEL", "Would you order again?", null, false, "a51", "Yes", "a52", "No")));
	}

	private static JSONObject question(String id, String type, String value, String parent, boolean optional,
			String... answers) {
		try {
			JSONArray list = new JSONArray();
			for (int i = 0; i < answers.length; i += 2) {
				list.put(new JSONObject().put("ap_id", answers[i]).put("ap_value", answers[i + 1]));
			}
			return new JSONObject().put("qs_id", id).put("qs_an_type", type).put("qs_value", value)
					.put("qs_descr", "").put("qt_optional", optional)
					.put("qt_parent_answer", parent == null ? JSONObject.NULL : parent).put("Answer", list);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		try {
			Map<String, String> form = form("GET".equals(exchange.getRequestMethod())
					? exchange.getRequestURI().getRawQuery() : body);
			if (path.startsWith("icode/")) {
				reply(exchange, "application/json", icode(path, new JSONObject(body)).toString());
			} else if (path.equals("survey/page")) {
				reply(exchange, "text/html", "<html><body><h1>" + operations.get(form.get("operation")).title
						+ "</h1><a href=\"" + base + "survey/callback?operation=" + form.get("operation")
						+ "\">Finish the survey</a></body></html>");
			} else if (path.equals("survey/callback")) {
				reply(exchange, "text/html", "<html><body>Thank you for taking part.</body></html>");
			} else {
				reply(exchange, "application/json", call(path, form, sessions.get(form.get("session_id"))).toString());
			}
		} catch (JSONException e) {
			reply(exchange, "text/plain", "bad request: " + e.getMessage());
		}
	}

	private JSONObject call(String path, Map<String, String> form, Member member) throws JSONException {
		if (path.equals("login")) {
			Member known = members.get(form.get("username"));
			if (known == null || !known.passwordMd5.equals(form.get("password"))) {
				return new JSONObject().put("login", false).put("error", "WRONG_ACCOUNT");
			}
			String sessionId = UUID.randomUUID().toString();
			sessions.put(sessionId, known);
			return new JSONObject().put("login", true).put("data", new JSONObject().put("session_id", sessionId)
					.put("a_bonus", known.points).put("a_firstname", known.firstName).put("a_lastname", known.lastName));
		}
		if (member == null) {
			return new JSONObject().put("success", false).put("status", "ERROR").put("error", "SESSION_NOT_FOUND");
		}
		JSONObject data = new JSONObject();
		if (path.equals("operations")) {
			JSONArray list = new JSONArray();
			for (Operation operation : operations.values()) {
				list.put(new JSONObject().put("id", operation.id).put("title", operation.title)
						.put("description", operation.description).put("code_type", operation.codeType)
						.put("bonus", operation.bonus).put("survey_url", surveyUrl(operation)));
			}
			data.put("operations", list);
		} else if (path.equals("survey_url")) {
			Operation operation = operations.get(form.get("operation_id"));
			if (operation == null || !operation.codeType.equals(form.get("code_format"))
					|| !operation.codes.contains(form.get("code_data"))) {
				return new JSONObject().put("success", false).put("error", "INVALID_CODE");
			}
			data.put("survey_url", surveyUrl(operation));
		} else if (path.equals("user_info")) {
			data.put("user", new JSONObject().put("a_firstname", member.firstName).put("a_lastname", member.lastName)
					.put("a_mail", member.email).put("a_bonus", member.points));
		} else if (path.equals("update_profile")) {
			String email = form.get("a_email");
			if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				return new JSONObject().put("status", "ERROR").put("error", "INVALID_EMAIL");
			}
			member.firstName = form.get("a_prename");
			member.lastName = form.get("a_surname");
			member.email = email;
			return new JSONObject().put("status", "SUCCESS").put("Panelist", new JSONObject().put("a_bonus", member.points));
		} else {
			return new JSONObject().put("success", false).put("error", "UNKNOWN_CALL");
		}
		return new JSONObject().put("success", true).put("data", data);
	}

	private String surveyUrl(Operation operation) {
		return base + "survey/page?operation=" + operation.id;
	}

	private JSONObject icode(String path, JSONObject request) throws JSONException {
		Member member = sessions.get(request.optString("session_id"));
		String code = request.optString("icode");
		Icode icode = icodes.get(code);
		String error = null;
		if (member == null) {
			error = "SESSION_NOT_FOUND";
		} else if (code.length() != 7) {
			error = "INVALID_LENGTH";
		} else if (icode == null) {
			error = "ICODE_NOT_FOUND";
		} else if (icode.owner != member) {
			error = "MISMATCH_ADDRESS";
		} else if (icode.reported) {
			error = "ICODE_REPORTED";
		} else if (!path.equals("icode/confirm")) {
			error = feedbackError(icode, request.optJSONObject("Feedback"));
		}
		if (error == null && path.equals("icode/survey")) {
			JSONArray answers = request.optJSONArray("Survey");
			error = answers == null || answers.length() == 0 ? "SURVEY_ANSWER_EMPTY" : null;
		}
		if (error != null) {
			return new JSONObject().put("status", "ERROR").put("error", error);
		}
		JSONObject reply = new JSONObject().put("status", "SUCCESS");
		if (path.equals("icode/confirm")) {
			return reply.put("question", icode.question);
		}
		if (path.equals("icode/feedback") && icode.survey != null) {
			return reply.put("survey", icode.survey);
		}
		icode.reported = true;
		member.points += icode.points;
		return reply.put("added_points", icode.points).put("current_points", member.points);
	}

	private static String feedbackError(Icode icode, JSONObject feedback) {
		if (feedback == null) {
			return "FEEDBACK_EMPTY";
		}
		String date = feedback.optString("receipt_date");
		if (date.isEmpty()) {
			return "RECEIPT_DATE_BLANK";
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
			format.setLenient(false);
			if (format.parse(date).after(new Date())) {
				return "INVALID_RECEIPT_DATE";
			}
		} catch (ParseException e) {
			return "INVALID_RECEIPT_DATE";
		}
		String time = feedback.optString("receipt_time");
		if (!time.isEmpty() && !time.matches("([01]\\d|2[0-3]):[0-5]\\d")) {
			return "INVALID_RECEIPT_TIME";
		}
		if (!icode.question.isEmpty()) {
			String answer = feedback.optString("answer").trim();
			if (answer.isEmpty()) {
				return "SECURITY_QUESTION_BLANK";
			}
			if (!answer.equalsIgnoreCase(icode.answer)) {
				return "SECURITY_QUESTION_MISMATCH";
			}
		}
		return null;
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> form = new HashMap<String, String>();
		if (encoded != null && !encoded.isEmpty() && !encoded.startsWith("{")) {
			for (String pair : encoded.split("&")) {
				String[] parts = pair.split("=", 2);
				form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
						parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
			}
		}
		return form;
	}

	private static void reply(HttpExchange exchange, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
