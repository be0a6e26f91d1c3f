/*
 * Base class for command-line tools that log on to a BI server over REST and then call its search
 * and modeling services. A nested client wraps an Apache CloseableHttpClient and keeps the cookies
 * and XSRF token captured at logon, adding them to every later request made through it. The
 * constructor that takes an ignoreSSL flag uses the plain Apache client; the other uses the BI
 * pool client. Construction already initialises the client, so a caller runs doLogon before other
 * requests and calls terminate to release connections. Static helpers parse command-line arguments
 * and argument lines, read a value from an XML config file and read response streams as UTF-8
 * text.
 */
package com.ibm.bi.platform.moser.common.utils;

import com.ibm.bi.platform.commons.http.BIHttpClientPool;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpCookie;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class BaseUpgrade {
	private static final String VALUE = "value";
	protected static final String SEARCH_PATH = "searchPath";
	private static final String APPLICATION_JSON = "application/json";
	private static final String ACCEPT = "accept";
	private static final String CONTENT_TYPE = "Content-Type";
	protected static final String PARAMS_OPTION = "-params";
	protected static final String NAMESPACE_OPTION = "-n";
	protected static final String USER_OPTION = "-u";
	protected static final String INSTALL_OPTION = "-i";
	protected static final String PWD_OPTION = "-p";
	protected static final String CONVERT_OPTION = "-d";
	protected static final String LAST_USED_OPTION = "-l";
	protected static final String IGNORE_SSL="-k";
	protected static final String VERBOSE_OPTION = "-v";
	protected static final String URL_OPTION = "-h";
	protected static final String UTF_8 = "UTF-8";

	/**
	 * Subclasses differ only in how the Apache client is built and released. Login, cookie capture
	 * and request execution live here, and all requests on one instance share the cookies map and
	 * xsrfHeader.
	 */
	protected abstract static class HTTPClientBase {
		protected CloseableHttpClient httpClient = null;
		/**
		 * Keyed by cookie name, so a repeated name keeps only the latest Set-Cookie header. The
		 * stored value is the whole header text, and each value is later sent as its own Cookie
		 * header.
		 */
		protected Map<String, String> cookies = new HashMap();
		/**
		 * Set from the first XSRF-TOKEN cookie seen and not replaced afterwards. It is then sent
		 * as X-XSRF-TOKEN on every request.
		 */
		protected String xsrfHeader = null;
		protected final URL dispURL;
		protected final boolean verbose;

		public HTTPClientBase(URL dispURL, boolean verbose) {
			this.dispURL = dispURL;
			this.verbose = verbose;
            // This is a JVM-wide system property, so it applies to the whole process, not just
            // this client, and every new instance sets it again.
            System.setProperty("https.protocols", "TLSv1,TLSv1.1,TLSv1.2");
		}

		/**
		 * Must run before any request, because httpClient stays null until it does.
		 */
		public void init(boolean ignoreSSL) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
			httpClient = createHTTPClient(ignoreSSL);
		}

		abstract protected CloseableHttpClient createHTTPClient(boolean ignoreSSL) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException;

		abstract protected void terminate() throws IOException;

		protected String getLoginService(String path) throws IOException {
			StringBuilder url = new StringBuilder(dispURL.toString());
			url.append("/bi/v1/login");
			url.append(path);
			return url.toString();
		}
        
		/**
		 * The GET sends no credentials. Its use is to collect the session cookies and XSRF token
		 * from the response so that the later POST logins and service calls can send them back.
		 */
		public int loginAs() throws IOException {
			HttpRequestBase request = new HttpGet(getLoginService(""));
			return doLogonRequest(request).getStatusLine().getStatusCode();
		}
		
		public int loginAs(JSONObject json) throws IOException  {
		    HttpPost post = new HttpPost(getLoginService(""));
            post.setEntity(new StringEntity(json.toString()));
            post.setHeader(CONTENT_TYPE, APPLICATION_JSON);
			CloseableHttpResponse response = doLogonRequest(post);
			return response.getStatusLine().getStatusCode();
		}
		
		/**
		 * Cookies and the token are captured whatever the status. Only when verbose is set are a
		 * non-200 body and the response printed to stderr.
		 */
		protected CloseableHttpResponse doLogonRequest(HttpRequestBase request) throws IOException {
			// Our response should be json
			request.addHeader(ACCEPT, APPLICATION_JSON);
			try (CloseableHttpResponse response = executeHttpRequestWithCookies(request)) {
				// save the xsrfToken and all cookies in case we need to use
				// it later.
				for (Header header : response.getHeaders("Set-Cookie")) {
					List<HttpCookie> setCookies = HttpCookie.parse(header.getValue());
					for (HttpCookie cookie : setCookies) {
						cookies.put(cookie.getName(), header.getValue());
						if (xsrfHeader == null && "XSRF-TOKEN".equals(cookie.getName())) {
							xsrfHeader = cookie.getValue();
						}
					}
				}
				if (verbose) {
					int statusCode = response.getStatusLine().getStatusCode();
					if (statusCode != 200) {
						HttpEntity entity = response.getEntity();
						printError(entity != null ? getString(entity.getContent()) : "");
						printError(response);
					}
				}
				return response;
			}
		}


		public String doPut(String url, HttpEntity entity, Integer expectedStatus, String expectedResponse) throws IOException {
			HttpPut httpPut = new HttpPut(url);
			httpPut.setHeader(CONTENT_TYPE, APPLICATION_JSON);
			if (entity != null) {
				httpPut.setEntity(entity);
			}
			// Passes null for returned headers, so a PUT never exposes response headers to its
			// caller.
			return doHttpRequest(httpPut, expectedStatus, expectedResponse,null);
		}

		public String doGet(String url, Integer expectedStatus, String expectedResult, List<Header> returnedHeaders) throws IOException {
			HttpRequestBase getRequest = new HttpGet(url);
			getRequest.addHeader(ACCEPT, APPLICATION_JSON);
			return doHttpRequest(getRequest, expectedStatus, expectedResult, returnedHeaders);
		}

		/**
		 * A mismatch against expectedStatus or expectedResult is only printed to standard output.
		 * The body is still returned, so callers must judge success from the returned value. A
		 * null expectation skips its check, and a response without an entity leaves result null.
		 */
		protected String doHttpRequest(HttpRequestBase getRequest, Integer expectedStatus, String expectedResult, List<Header> returnedHeaders) throws IOException {
			String result = null;
			try (CloseableHttpResponse response = executeHttpRequestWithCookies(getRequest)) {
				if (returnedHeaders != null) {
					returnedHeaders.addAll(Arrays.asList(response.getAllHeaders()));
				}
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					result = getString(entity.getContent());
				}
				// This is a substring test: an expected value such as "id" passes for any body
				// that contains "id" anywhere.
				if (expectedResult != null && (result == null || !result.contains(expectedResult))) {
					printOutput("Unexpected result : '" + result + "' instead of :'" + expectedResult + "'");
				}
				if (expectedStatus != null && !expectedStatus.equals(response.getStatusLine().getStatusCode())) {
					printOutput("Status :'" + response.getStatusLine().getStatusCode() + "' instead of :" + expectedStatus);
					printOutput("Unexpected result : '" + result);

				}

				// for post I expect to get the id of the new object in the
				// location header or in the result
				if (getRequest instanceof HttpPost && (result == null || result.isEmpty())) {
					// For a POST with an empty body, a Location header ending in /items/abc gives
					// "abc". Without a Location header, the null or empty result is returned as
					// is.
					for (Header current : response.getAllHeaders()) {
						if (current.getName().equals("Location")) {
							String id = current.getValue();
							// If the value has no '/', lastIndexOf returns -1 and the whole value
							// is kept.
							result = id.substring(id.lastIndexOf('/') + 1);
							break;
						}
					}
				}
				return result;
			}
		}

		/**
		 * Adds every stored cookie and the token on top of the headers the request already
		 * carries, then runs it on the client created by init.
		 */
		protected CloseableHttpResponse executeHttpRequestWithCookies(HttpRequestBase request) throws IOException {
			for (String cookie : cookies.values()) {
				request.addHeader(COOKIE, cookie);
				if (verbose) {
					printError(cookie);
				}
			}

			if (xsrfHeader != null) {
				request.addHeader(X_XSRF_TOKEN, xsrfHeader);
			}
			RequestConfig config = RequestConfig.custom().setCookieSpec(null).build();
			request.setConfig(config);
			return httpClient.execute(request);
		}
	}

	protected static class BIUpgradeClient extends HTTPClientBase {
		private BIHttpClientPool clientPool = new BIHttpClientPool();

		public BIUpgradeClient(URL dispURL,  boolean verbose) {
			super(dispURL, verbose);

		}

		/**
		 * The ignoreSSL argument is not used by this variant.
		 */
		@Override
		protected CloseableHttpClient createHTTPClient(boolean ignoreSSL) {
			printOutput("BI Client");
			clientPool.initialize();
			return clientPool.getClient();
		}

		@Override
		protected void terminate() throws IOException {
			// Closes the client before terminating the pool it came from.
			httpClient.close();
			clientPool.terminate();

		}

	}

	protected static class HTTPUpgradeClient extends HTTPClientBase {

		public HTTPUpgradeClient(URL dispURL,boolean verbose) {
			super(dispURL, verbose);
		}

		/**
		 * With ignoreSSL, the trust strategy accepts any certificate chain and
		 * NoopHostnameVerifier skips the host name check. Otherwise the default client applies the
		 * JVM's normal certificate and host checks.
		 */
		@Override
		protected CloseableHttpClient createHTTPClient(boolean ignoreSSL) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
			printOutput("HTTP Client");
	            if (ignoreSSL){
	                SSLContext sslContext = new SSLContextBuilder()
	                        .loadTrustMaterial(null, (X509Certificate[] x509CertChain, String authType) -> true)
	                        .build();
	                
	                return HttpClients.custom()
	                        .setSSLHostnameVerifier(NoopHostnameVerifier.INSTANCE)
	                        .setSSLContext(sslContext)
	                        .build();
	            }
	            return  HttpClients.createDefault();			
		}

		@Override
		protected void terminate() throws IOException {
			httpClient.close();
		}
	}

	protected static final String NEWLINE = System.getProperty("line.separator");
	private static final String COOKIE = "Cookie";
	private static final String SET_COOKIE = "Set-Cookie";
	private static final String XSRF_TOKEN = "XSRF-TOKEN";
	private static final String X_XSRF_TOKEN = "X-XSRF-TOKEN";
	private static final String MODELING_SERVICE_URL = "/bi/v1/metadata/";
	private static final String SEARCH_SERVICE_URL = "/bi/v1/search/cm";
	protected static final String TASKID_OPTION = "-t";
	protected static final String SEARCH_OPTION = "-s";
	protected static final String SMART_OPTION = "-m";
	protected static final String SMART_ONLY = "-a";

	private static final String BASE_URL_LOGON = "/bi/v1/login";
	/**
	 * Options that take a value. -v, -d and -k are listed as well; parseArgs handles them as flags
	 * first, but because they appear here they are never taken as the value of a preceding option.
	 * -m and -a are not listed.
	 */
	private static final Set<String> OPTIONS = new HashSet<String>(Arrays.asList(PARAMS_OPTION, NAMESPACE_OPTION, USER_OPTION, INSTALL_OPTION, PWD_OPTION, CONVERT_OPTION, LAST_USED_OPTION, VERBOSE_OPTION,
			URL_OPTION, IGNORE_SSL, SEARCH_OPTION, TASKID_OPTION));

	HTTPClientBase httpClient;
	protected String namespace;
	protected String user;
	protected String password;
	private URL dispURL;

	/**
	 * Chooses the plain Apache client and honours ignoreSSL. The constructor without that flag
	 * uses the BI pool client and passes false.
	 */
	public BaseUpgrade(String namespace, String user, String password, boolean verbose, URL url,boolean ignoreSSL)  throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException{
			this.namespace = namespace;
			this.user = user;
			this.password = password;
			dispURL = url;
			httpClient = new HTTPUpgradeClient(dispURL, verbose);
			httpClient.init(ignoreSSL);
	}
	
	public BaseUpgrade(String namespace, String user, String password, boolean verbose, URL url)  throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException{
		this.namespace = namespace;
		this.user = user;
		this.password = password;
		dispURL = url;
		httpClient = new BIUpgradeClient(dispURL,  verbose);
		httpClient.init(false);
}

	protected void terminate() throws IOException {
		try{
			if (httpClient != null) {
				httpClient.terminate();
			}
		}
		catch(NoClassDefFoundError ncdfe){
			// the BI client classes may not be available
		}

	}

	/**
	 * Expects node to have a name attribute. Returns null when the name differs or when every
	 * child's text contains a line break.
	 */
	static String findNameAttribute(String lookupName, Node node, NamedNodeMap attr) {
		Node name = attr.getNamedItem("name");
		if (lookupName.equals(name.getTextContent())) {
			// The format is
			// <parameter alias=" WebContextRoot" name="wcroot">
			// <value>stp/v1</value>
			// </parameter>
			// so the value is the first child whose text has no line break
			NodeList children = node.getChildNodes();
			for (int j = 0; j < children.getLength(); j++) {
				Node child = node.getChildNodes().item(j);
				// skip the whitespace formatting between the elements
				if (child.getTextContent().contains("\n"))
					continue;
				return child.getTextContent();
			}

		}
		return null;
	}

	/**
	 * Only direct children of the root element are examined, and the first one whose name matches
	 * and yields a value wins. Entity expansion, external entities and external DTD loading are
	 * switched off before parsing. For example, a value of /ctx/bi/v1/disp is returned as /ctx.
	 */
	static String findConfig(File configFile, String lookupName) throws IOException, SAXException, ParserConfigurationException {

		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		documentBuilderFactory.setExpandEntityReferences(false);
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
		Document config = documentBuilder.parse(configFile);
		NodeList nodes = config.getDocumentElement().getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			NamedNodeMap attr = node.getAttributes();
			if (attr != null) {
				String value = findNameAttribute(lookupName, node, attr);
				if (value != null) {
					return value.replaceFirst("/bi/v1/disp", "");

				}
			}
		}
		return null;
	}

	/**
	 * The search service URL is the dispatcher URL, then /bi/v1/search/cm, then path; for example,
	 * path "?q" gives the dispatcher URL followed by /bi/v1/search/cm?q.
	 */
	protected String getSearchService(String path) throws IOException {
		StringBuilder url = new StringBuilder(dispURL.toString());
		url.append(SEARCH_SERVICE_URL);
		url.append(path);
		return url.toString();
	}

	/**
	 * The modeling URL is built the same way, but the fixed part ends in a slash, so path should
	 * not start with one.
	 */
	protected String getModelingService(String path) throws IOException {
		StringBuilder url = new StringBuilder(dispURL.toString());
		url.append(MODELING_SERVICE_URL);
		url.append(path);
		return url.toString();
	}

	/**
	 * The order matters. The credential-free GET seeds cookies and the XSRF token. With no
	 * namespace, its status alone decides success. Otherwise a namespace-only POST is sent and its
	 * status is ignored, and only the final POST with full credentials decides the result.
	 */
	protected boolean doLogon() throws IOException {
	    int status = httpClient.loginAs();
		if (namespace == null) {
			return status == 200;
		} 
		// login with the namespace only
		httpClient.loginAs(createLoginJSON());
	    // login with namespace, user and password
        return httpClient.loginAs(createLoginJSON(namespace, user, password)) == 200;
	}

	/**
	 * All three values must be non-empty. If any is null or empty, the result is an empty object,
	 * and loginAs posts it as {}.
	 */
	private static JSONObject createLoginJSON( String namespace, String user, String password){
	    JSONObject loginObject = new JSONObject();
        if(!isEmpty(namespace) && !isEmpty(user) && !isEmpty(password)){
            JSONObject namespaceObject = new JSONObject();
            namespaceObject.put("name", "CAMNamespace");
            namespaceObject.put(VALUE, namespace);

            JSONObject userObject = new JSONObject();
            userObject.put("name", "CAMUsername");
            userObject.put(VALUE, user);
 
            JSONObject passwordObject = new JSONObject();
            passwordObject.put("name", "CAMPassword");
            passwordObject.put(VALUE, password);

            JSONArray parametersObject = new JSONArray();
            parametersObject.add(namespaceObject);
            parametersObject.add(userObject);
            parametersObject.add(passwordObject);
            loginObject.put("parameters", parametersObject);
        }
        return loginObject;

	}
	
	/**
	 * Checks all three fields for emptiness even though only the namespace is sent. If any of them
	 * is missing, this login body is also {}.
	 */
	private JSONObject createLoginJSON() {
        JSONObject loginObject = new JSONObject();
        if(!isEmpty(namespace) && !isEmpty(user) && !isEmpty(password)){
            JSONObject namespaceObject = new JSONObject();
            namespaceObject.put("name", "CAMNamespace");
            namespaceObject.put(VALUE, namespace);
            JSONArray parametersObject = new JSONArray();
            parametersObject.add(namespaceObject);
            loginObject.put("parameters", parametersObject);
        }
        return loginObject;

    }
	
	/**
	 * Reads one byte at a time and decodes the whole buffer once at the end, so multi-byte UTF-8
	 * sequences are never split. The stream is left open.
	 */
	public static String getString(InputStream is) throws IOException {
		ByteArrayOutputStream sb = new ByteArrayOutputStream();
		int ch;
		while ((ch = is.read()) != -1) {
			sb.write(ch);
		}
		return sb.toString(UTF_8);
	}

	/**
	 * Flags map to "true". A value option takes the next argument unless that argument is also in
	 * OPTIONS, in which case the option is dropped. For example, -u -p pw gives {-p=pw}, and -v -u
	 * me gives {-v=true, -u=me}. Unknown arguments are skipped, and a repeated option keeps its
	 * last value.
	 */
	protected static Map<String, String> parseArgs(String args[]) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < args.length; i++) {
			if (VERBOSE_OPTION.equals(args[i])) {
				m.put(args[i], "true");
			}
			else if (CONVERT_OPTION.equals(args[i])) {
				m.put(args[i], "true");
			}
			else if (IGNORE_SSL.equals(args[i])) {
				m.put(args[i], "true");
			}
			else if (SMART_OPTION.equals(args[i])) {
				m.put(args[i], "true");
			}
			else if (SMART_ONLY.equals(args[i])) {
				m.put(args[i], "true");
			}
			 else if (OPTIONS.contains(args[i])) {
				int next = i + 1;
				if (next < args.length && !OPTIONS.contains(args[next])) {
					m.put(args[i], args[next]);
				}
			}
		}
		return m;
	}

	/**
	 * Splits the bytes on whitespace but keeps double-quoted text as one argument without its
	 * quotes. For example, -n "My Space" -v gives [-n, My Space, -v].
	 */
	protected static String[] parseLine(byte[] line) {
		ArrayList<String> argList = new ArrayList<>();
		try(Scanner sc = new Scanner(new ByteArrayInputStream(line),UTF_8)){
			while(sc.hasNext()){
				if (sc.hasNext("\\\".*")) {
					sc.skip("\\s*");
					// The lazy pattern stops at the next double quote and only searches the rest
					// of the current line. When no closing quote is found, the token is taken as
					// is, quote included.
					String quotedString = sc.findInLine("\\\".*?\\\"");
					if(quotedString != null)
						argList.add(quotedString.substring(1, quotedString.length() - 1));
					else
						argList.add(sc.next());
				} else {
					argList.add(sc.next());
				}
			}
		}
		String[] args = new String[argList.size()];
		return argList.toArray(args);
	}


	protected static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/**
	 * Goes to standard error, while printOutput writes to standard output.
	 */
	protected static void printError(Object s) {
		System.err.println(s);
	}

	protected static void printOutput(Object s) {
		try {
			System.out.println(s);
		}

		catch (Exception e) {
			System.err.println(e.getMessage());
		}
	}
}
