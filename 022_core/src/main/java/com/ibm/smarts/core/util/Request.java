/*
 * Carries the context of one request: a UUID, the display and product locales, credentials,
 * permissions, a tracing flag and a mutable attribute map. Constructors that take no UUID generate
 * a random one. The copy constructor duplicates a request together with its attributes. HTTP
 * headers are kept as a single attribute under ATTR_HTTP_HEADERS.
 */
package com.ibm.smarts.core.util;

import com.ibm.smarts.core.api.IAssetPermissions;
import com.ibm.smarts.core.api.ICredentials;
import com.ibm.smarts.core.i18n.NLS;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class Request {
  public final UUID uuid;
  public final Locale locale;
  public final Locale productLocale;
  /**
   * Not final, so the credentials can be replaced after construction.
   */
  public ICredentials credentials;
  public final IAssetPermissions permissions;
  public final boolean isTracing;
  public static final String ATTR_HTTP_HEADERS = "*HTTP-Headers*";

  public final Map<String, Object> attributes = new HashMap<>();

  public Request(Request request) {
    this.uuid = request.uuid;
    this.locale = request.locale;
    this.productLocale = request.productLocale;
    this.credentials = request.credentials;
    this.permissions = request.permissions;
    this.isTracing = request.isTracing;
    // The copy gets its own attribute map, so later puts or removals on either request do not show
    // in the other, though the attribute values themselves are the same objects.
    this.attributes.putAll(request.attributes);
  }

  public Request(Locale locale, Locale productLocale) {
    this(locale, productLocale, null, null, false);
  }

  public Request(Locale locale, Locale productLocale, boolean isTracing) {
    this(locale, productLocale, null, null, isTracing);
  }

  public Request(Locale locale, Locale productLocale, ICredentials credentials) {
    this(locale, productLocale, credentials, null, false);
  }

  public Request(Locale locale, Locale productLocale, ICredentials credentials, IAssetPermissions permissions) {
    this(locale, productLocale, credentials, permissions, false);
  }

  public Request(Locale locale, Locale productLocale, ICredentials credentials, IAssetPermissions permissions,
    boolean isTracing) {
    // Each request built this way gets a new random UUID.
    this(UUID.randomUUID(), locale, productLocale, credentials, permissions, isTracing);
  }

  public Request(UUID uuid, Locale locale, Locale productLocale, ICredentials credentials,
    IAssetPermissions permissions, boolean isTracing) {
    this.uuid = uuid;
    this.locale = locale;
    this.productLocale = productLocale;
    this.credentials = credentials;
    this.permissions = permissions;
    this.isTracing = isTracing;
  }

  @Override
  public String toString() {
    return ToString.with(this) //
            .field("uuid", uuid) //
            .field("locale", locale) //
            .field("productLocale", productLocale) //
            .field("isTracing", isTracing) //
            .field("attributes", attributes) //
            .field("credentials", credentials) //
            .field("permissions", permissions) //
            .get();
  }

  public <T extends NLS> T messages(Class<?> clazz) {
    // Looks up messages by locale.toString(), so locale must be non-null here; productLocale plays
    // no part.
    T ret = NLS.get(clazz, locale.toString());
    return ret;
  }

  public void setAttribute(String name, Object value) {
    attributes.put(name, value);
  }

  public Object getAttribute(String name) {
    return attributes.get(name);
  }

  public void removeAttribute(String name) {
    attributes.remove(name);
  }

  public void setHttpHeaders(Map<String, List<String>> headers) {
    setAttribute(ATTR_HTTP_HEADERS, headers);
  }

  public Map<String, List<String>> getHttpHeaders() {
    Object value = getAttribute(ATTR_HTTP_HEADERS);
    Map<String, List<String>> ret;
    if (value == null) {
      ret = new HashMap<>();
    } else {
      // The stored value is cast without a check. When no headers are stored, a new empty map is
      // returned and not saved, so changes to it are lost unless it is passed to setHttpHeaders.
      ret = (Map<String, List<String>>) value;
    }
    return ret;
  }
}
