package com.ibm.smarts.ca.core.rest.util;

import com.ibm.smarts.core.exceptions.InternalException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

import javax.servlet.AsyncContext;
import javax.servlet.DispatcherType;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.Part;

/**
 * An HttpServletRequest which throws an exception if any of its methods is used.
 *
 */
public class ThrowingHttpServletRequest implements HttpServletRequest {
	/**
	 * InternalException is thrown from a method that declares no checked exceptions, so it must be
	 * unchecked. It propagates out of every caller without being declared, and its message names
	 * the request member that was touched.
	 */
	private void unexpected(String method) {
		throw new InternalException("Did not expect method to be used: " + method);
	}

	@Override
	public Object getAttribute(String name) {
		unexpected("getAttribute");
		// Never reached, because unexpected always throws; the return is only there because
		// unexpected is declared void and the compiler still needs a value.
		return null;
	}

	@Override
	public Enumeration<String> getAttributeNames() {
		unexpected("getAttributeNames");
		return null;
	}

	@Override
	public String getCharacterEncoding() {
		unexpected("getCharacterEncoding");
		return null;
	}

	@Override
	public void setCharacterEncoding(String env)
			throws UnsupportedEncodingException {
		// Setters throw as well rather than ignoring the call, so a caller that tries to configure
		// the request fails just as a reader would.
		unexpected("setCharacterEncoding");
	}

	@Override
	public int getContentLength() {
		unexpected("getContentLength");
		// Methods with primitive results return 0 or false after the call only to compile; neither
		// value is ever seen by a caller.
		return 0;
	}

	@Override
	public String getContentType() {
		unexpected("getContentType");
		return null;
	}

	@Override
	public ServletInputStream getInputStream() throws IOException {
		// Reading the body through getInputStream or getReader fails before any stream exists, so
		// there is nothing to close.
		unexpected("getInputStream");
		return null;
	}

	@Override
	public String getParameter(String name) {
		unexpected("getParameter");
		return null;
	}

	@Override
	public Enumeration<String> getParameterNames() {
		unexpected("getParameterNames");
		return null;
	}

	@Override
	public String[] getParameterValues(String name) {
		unexpected("getParameterValues");
		return null;
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		unexpected("getParameterMap");
		return null;
	}

	@Override
	public String getProtocol() {
		unexpected("getProtocol");
		return null;
	}

	@Override
	public String getScheme() {
		unexpected("getScheme");
		return null;
	}

	@Override
	public String getServerName() {
		unexpected("getServerName");
		return null;
	}

	@Override
	public int getServerPort() {
		unexpected("getServerPort");
		return 0;
	}

	@Override
	public BufferedReader getReader() throws IOException {
		unexpected("getReader");
		return null;
	}

	@Override
	public String getRemoteAddr() {
		unexpected("getRemoteAddr");
		return null;
	}

	@Override
	public String getRemoteHost() {
		unexpected("getRemoteHost");
		return null;
	}

	@Override
	public void setAttribute(String name, Object o) {
		// Attribute changes are rejected too, so code that stores data on the request for later
		// steps cannot use this object.
		unexpected("setAttribute");
		
	}

	@Override
	public void removeAttribute(String name) {
		unexpected("removeAttribute");
		
	}

	@Override
	public Locale getLocale() {
		// Locale lookups throw instead of falling back to a default, so any locale must come from
		// somewhere other than this request.
		unexpected("getLocale");
		return null;
	}

	@Override
	public Enumeration<Locale> getLocales() {
		unexpected("getLocales");
		return null;
	}

	@Override
	public boolean isSecure() {
		unexpected("isSecure");
		return false;
	}

	@Override
	public RequestDispatcher getRequestDispatcher(String path) {
		unexpected("getRequestDispatcher");
		return null;
	}

	@Override
	public String getRealPath(String path) {
		unexpected("getRealPath");
		return null;
	}

	@Override
	public int getRemotePort() {
		unexpected("getRemotePort");
		return 0;
	}

	@Override
	public String getLocalName() {
		unexpected("getLocalName");
		return null;
	}

	@Override
	public String getLocalAddr() {
		unexpected("getLocalAddr");
		return null;
	}

	@Override
	public int getLocalPort() {
		unexpected("getLocalPort");

		return 0;
	}

	@Override
	public ServletContext getServletContext() {
		unexpected("getServletContext");
		return null;
	}

	@Override
	public AsyncContext startAsync() throws IllegalStateException {
		unexpected("startAsync");
		return null;
	}

	@Override
	public AsyncContext startAsync(ServletRequest servletRequest, ServletResponse servletResponse)
			throws IllegalStateException {
		// Both startAsync overloads report the same name, so the message alone does not tell which
		// one was called.
		unexpected("startAsync");
		return null;
	}

	@Override
	public boolean isAsyncStarted() {
		unexpected("isAsyncStarted");
		return false;
	}

	@Override
	public boolean isAsyncSupported() {
		unexpected("isAsyncSupported");
		return false;
	}

	@Override
	public AsyncContext getAsyncContext() {
		unexpected("getAsyncContext");
		return null;
	}

	@Override
	public DispatcherType getDispatcherType() {
		unexpected("getDispatcherType");
		return null;
	}

	@Override
	public String getAuthType() {
		unexpected("getAuthType");
		return null;
	}

	@Override
	public Cookie[] getCookies() {
		// Cookie and header reads all throw, so code that forwards credentials or headers from the
		// request fails here.
		unexpected("getCookies");
		return null;
	}

	@Override
	public long getDateHeader(String name) {
		unexpected("getDateHeader");
		return 0;
	}

	@Override
	public String getHeader(String name) {
		unexpected("getHeader");
		return null;
	}

	@Override
	public Enumeration<String> getHeaders(String name) {
		unexpected("getHeaders");
		return null;
	}

	@Override
	public Enumeration<String> getHeaderNames() {
		unexpected("getHeaderNames");
		return null;
	}

	@Override
	public int getIntHeader(String name) {
		unexpected("getIntHeader");
		return 0;
	}

	@Override
	public String getMethod() {
		unexpected("getMethod");
		return null;
	}

	@Override
	public String getPathInfo() {
		unexpected("getPathInfo");
		return null;
	}

	@Override
	public String getPathTranslated() {
		unexpected("getPathTranslated");
		return null;
	}

	@Override
	public String getContextPath() {
		unexpected("getContextPath");
		return null;
	}

	@Override
	public String getQueryString() {
		unexpected("getQueryString");
		return null;
	}

	@Override
	public String getRemoteUser() {
		unexpected("getRemoteUser");
		return null;
	}

	@Override
	public boolean isUserInRole(String role) {
		unexpected("isUserInRole");
		return false;
	}

	@Override
	public Principal getUserPrincipal() {
		unexpected("getUserPrincipal");
		return null;
	}

	@Override
	public String getRequestedSessionId() {
		unexpected("getRequestedSessionId");
		return null;
	}

	@Override
	public String getRequestURI() {
		unexpected("getRequestURI");
		return null;
	}

	@Override
	public StringBuffer getRequestURL() {
		unexpected("getRequestURL");
		return null;
	}

	@Override
	public String getServletPath() {
		unexpected("getServletPath");
		return null;
	}

	@Override
	public HttpSession getSession(boolean create) {
		// Like startAsync, both getSession overloads log the same name; the create flag is never
		// looked at.
		unexpected("getSession");
		return null;
	}

	@Override
	public HttpSession getSession() {
		unexpected("getSession");
		return null;
	}

	@Override
	public boolean isRequestedSessionIdValid() {
		unexpected("isRequestedSessionIdValid");
		return false;
	}

	@Override
	public boolean isRequestedSessionIdFromCookie() {
		unexpected("isRequestedSessionIdFromCookie");
		return false;
	}

	@Override
	public boolean isRequestedSessionIdFromURL() {
		unexpected("isRequestedSessionIdFromURL");
		return false;
	}

	@Override
	public boolean isRequestedSessionIdFromUrl() {
		// The message differs from isRequestedSessionIdFromURL only in letter case, which is the
		// only way to tell the two apart.
		unexpected("isRequestedSessionIdFromUrl");
		return false;
	}

	@Override
	public boolean authenticate(HttpServletResponse response) throws IOException,
			ServletException {
		// The declared IOException and ServletException are never thrown; callers that catch only
		// those will not catch the unchecked InternalException.
		unexpected("authenticate");
		return false;
	}

	@Override
	public void login(String username, String password) throws ServletException {
		// Login and logout throw before any credentials are looked at, so nothing is checked or
		// stored.
		unexpected("login");
		
	}

	@Override
	public void logout() throws ServletException {
		unexpected("logout");
		
	}

	@Override
	public Collection<Part> getParts() throws IOException, ServletException {
		unexpected("getParts");
		return null;
	}

	@Override
	public Part getPart(String name) throws IOException, ServletException {
		// Multipart access fails like the other body reads, so code expecting uploaded parts
		// cannot run against this request.
		unexpected("getPart");
		return null;
	}
}
