/*
 * Builds Apache Commons HttpClient GET or POST methods for a REST service from fluent options held
 * in mutable fields. Callers first pick the target with setUrl or setRelativeUrl, which reads the
 * host, ports and base path from the injected RequestConfig. They then add name-sorted parameters
 * and a JSON body or file, and call build. build appends the user key and, optionally, an MD5 sign
 * as extra path segments to targetUri, then hands the parameters to a GET query string or to
 * buildPostMethod, which picks a JSON, multipart file or form body from httpType. build rewrites
 * targetUri, so a second build on the same instance appends the segments again.
 */
package com.alsabex.api.http.api.lib.builder;

import android.text.TextUtils;

import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.HttpType;
import com.alsabex.api.util.Logger;
import com.alsabex.api.util.Md5Hasher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.json.JSONObject;

public class RestApiMethodBuilder implements RequestBuilder
{
    private static final String TAG = RestApiMethodBuilder.class.getSimpleName();

    /**
     * Absolute target, set by setUrl or setRelativeUrl and later extended by build with the user
     * key and sign segments, so getTargetUri after build returns the extended URI.
     */
    private URI targetUri;

    /**
     * Read only by build: the user key adds one path segment and the sign adds another; the sign
     * requires the user key, otherwise build throws IllegalArgumentException.
     */
    private boolean userKeyEnabled;
    private boolean signEnabled;

    /**
     * Read only by setRelativeUrl when it starts from the base host, so it must be set before that
     * call to have any effect.
     */
    public boolean useBasePath;

    /**
     * Ordered and deduplicated by parameter name through UriParam.compareTo; adding a second param
     * with an existing name keeps the first, because TreeSet.add ignores an element equal to one
     * already held.
     */
    private SortedSet<UriParam> params = new TreeSet<UriParam>();

    /**
     * Null makes build return null; POST selects buildPostMethod and any other value builds a GET.
     */
    private HttpMethodType methodType;

    /**
     * Starts true and only enableLogging writes it, so the debug logging in build is on for every
     * instance.
     */
    private boolean debugLog = true;

    private JSONObject jsonBody;
    private File file;
    private HttpType httpType;

    /**
     * Supplies the credentials that go into the sign and the host parts used by setRelativeUrl; a
     * port of -1 leaves the host URL without an inserted port.
     */
    public interface RequestConfig {
        String getAppKey();
        String getAppSecret();
        String getUserKey();

        String getBaseHost();
        String getBasePath();
        int getHttpsPort();
        int getHttpPort();
    }

    private final RequestConfig config;

    public RestApiMethodBuilder(RequestConfig config) {
        this.config = config;
    }

    /**
     * Creates the HTTP method using the arguments of this builder.
     * 
     * @return The method instance, or null if no method type is set.
     * @throws URIException
     */
    @Override
    public final HttpMethod build() throws URIException {
        // Works on a copy so the name-sorted set stays intact; buildPostMethod later removes
        // entries from this list.
        final List<NameValuePair> methodParams = new LinkedList<NameValuePair>(this.params);

        // httpType must be set before build, since equals is called on it; JSON and FILE modes
        // demand their payload up front and throw IllegalArgumentException when it is absent.
        if (this.httpType.equals(HttpType.JSON)) {
            if (this.jsonBody == null) {
                throw new IllegalArgumentException("createPostHttpMethod: jsonObject equals null");
            }
            if (this.debugLog) {
                Logger.debug(TAG, "createPostHttpMethod: jsonObject=" + this.jsonBody);
            }
        } else if (this.httpType.equals(HttpType.FILE)) {
            if (this.file == null) {
                throw new IllegalArgumentException("createPostHttpMethod: jsonObject equals null");
            }
            if (this.debugLog) {
                final String filePath = this.file == null ? null : this.file.getAbsolutePath();
                Logger.debug(TAG, "createPostHttpMethod: file path=" + filePath);
            }
        }

        // Unsigned requests log the URI and parameters here, before the user key segment is
        // appended.
        if (!this.signEnabled) {
            if (this.debugLog) {
                Logger.debug(TAG, "createPostHttpMethod: targetUrl=" + this.targetUri
                        + ", methodParams" + methodParams);
            }
        }

        if (this.userKeyEnabled) {
            String userKey = this.config.getUserKey();
            this.targetUri = new URI(this.targetUri, ((TextUtils.isEmpty(userKey)) ? "null"
                    : userKey) + "/");

            if (this.debugLog) {
                Logger.debug(TAG, "build: added user_key, targetUrl=" + this.targetUri);
            }
            
            if (this.signEnabled) {
                // paramsMD5 digests the payload in a form chosen by httpType and then goes into
                // the sign string below.
                String paramsMD5 = null;
                if (this.httpType.equals(HttpType.JSON)) {
                    // Hashes the JSON text with every backslash removed, while buildPostMethod
                    // sends toString() with its backslashes kept.
                    paramsMD5 = Md5Hasher.md5Hex(this.jsonBody.toString().replace("\\", ""));

                    if (this.debugLog) {
                        Logger.debug(TAG, "build: json, paramsMD5=" + paramsMD5);
                    }

                } else if (this.httpType.equals(HttpType.FILE)) {
                    // Only the file length is hashed, read at build time; a null or missing file
                    // yields "-1", and a 2048-byte file hashes the string "2048".
                    final long paramFileSize = this.file != null && this.file.exists() ? this.file.length() : -1;
                    final String sFileSize = String.valueOf(paramFileSize);

                    paramsMD5 = Md5Hasher.md5Hex(sFileSize);

                    if (this.debugLog) {
                        Logger.debug(TAG, "build: file, paramFileSize=" + sFileSize
                                + ", paramsMD5=" + paramsMD5);
                    }
                } else {
                    if (this.httpType.equals(HttpType.JSON)) {
                        if (this.jsonBody == null) {
                            throw new IllegalArgumentException(
                                    "createPostHttpMethod: jsonObject equals null");
                        }
                        if (this.debugLog) {
                            Logger.debug(TAG, "createPostHttpMethod fileUri:" + this.jsonBody);
                        }
                    } else if (this.httpType.equals(HttpType.FILE)) {
                        if (this.file == null) {
                            throw new IllegalArgumentException(
                                    "createPostHttpMethod: jsonObject equals null");
                        }
                        if (this.debugLog) {
                            Logger.debug(TAG, "createPostHttpMethod file:" + this.file);
                        }
                    }

                    // Sorts by name so the digest does not depend on the order in which params
                    // were added.
                    Collections.sort(methodParams, new Comparator()
                    {
                        @Override
                        public final int compare(final Object o1, final Object o2)
                        {
                            final NameValuePair p1 = (NameValuePair)o1;
                            final NameValuePair p2 = (NameValuePair)o2;
                            return p1.getName().compareTo(p2.getName());
                        }
                    });

                    // Joins pairs as name=value separated by ';': params b=2 and a=1 give
                    // "a=1;b=2", whose MD5 becomes paramsMD5.
                    final StringBuilder paramsString = new StringBuilder();
                    for (final NameValuePair pair : methodParams) {
                        if (paramsString.length() > 0) {
                            paramsString.append(';');
                        }
                        paramsString.append(pair.getName());
                        paramsString.append('=');
                        paramsString.append(pair.getValue());
                    }

                    paramsMD5 = Md5Hasher.
                            md5Hex(paramsString.toString());

                    if (this.debugLog) {
                        Logger.debug(TAG, "build: urlencoded, paramsString=" + paramsString + ", paramsMD5=" + paramsMD5);
                    }
                }

                // The sign joins the payload digest, the user key and the app secret with ';', and
                // only its MD5 leaves this method.
                final String signString = paramsMD5 + ";" + this.config.getUserKey() + ";"
                        + this.config.getAppSecret();

                final String signMD5 = Md5Hasher.md5Hex(signString);

                this.targetUri = new URI(this.targetUri,
                        ((TextUtils.isEmpty(signMD5)) ? "null" : signMD5) + '/');

                if (this.debugLog) {
                    // The sign string holds the app secret, so only its hash is logged.
                    Logger.debug(TAG, "build: signMD5=" + signMD5
                            + ", targetUrl=" + this.targetUri);
                }
            }
        } else if (this.signEnabled) {
            throw new IllegalArgumentException(
                    "createPostHttpMethod: can not add sign without user_key");
        }

        final HttpMethod method;

        // A null method type yields null rather than an exception, so callers must check the
        // result.
        if (this.methodType != null) {
            if (this.methodType == HttpMethodType.POST) {
                method = buildPostMethod(this.targetUri.toString(), methodParams);
            } else {
                GetMethod getMethod = new GetMethod(this.targetUri.toString());
                // Forces UTF-8 when encoding the query string built from all the parameters.
                getMethod.getParams().setParameter("http.protocol.uri-charset", "UTF-8");
                getMethod.setQueryString(methodParams.
                        toArray(new NameValuePair[methodParams.size()]));

                method = getMethod;
            }
        } else {
            method = null;
        }

        return method;
    }

    /**
     * A NameValuePair whose ordering, equality and hash use only the name, which is what lets the
     * params set hold one value per name.
     */
    class UriParam extends NameValuePair implements Comparable
    {
        private static final long serialVersionUID = -165083685398356966L;
        
        /**
         * Means whether current param can be posted as raw data.
         */
        final boolean canPost;
        
        /**
         * Defines the parameter type.
         * 
         * 0: String, 1: Float, 2: Integer, 5: Double
         */
        private final int paramType;

        /**
         * Holds the parameter value for the type Integer.
         */
        private int valuesInt;

        /**
         * Holds the parameter value for the type Long.
         */
        private long valuesLong;

        /**
         * Holds the parameter value for the type Boolean.
         */
        private boolean valuesBoolean;

        @Override
        public int compareTo(final Object uriParam) 
        {
            return getName().compareTo(((UriParam)uriParam).getName());
        }

        @Override
        public int hashCode() 
        {
            if(getName() != null)
            {
                return getName().hashCode();
            } else
            {
                return super.hashCode();
            }
        }

        /**
         * Two params with the same name and different values are equal; against a non-UriParam or
         * with a null name this falls back to NameValuePair.equals.
         */
        @Override
        public boolean equals(final Object uriParam)
        {
            if(getName() != null && uriParam instanceof UriParam)
            {
                return getName().equals(((UriParam)uriParam).getName());
            } else
            {
                return super.equals(uriParam);
            }
        }

        /**
         * Constructor.
         * 
         * @param name
         *            The name.
         * @param value
         *            The value.
         */
        public UriParam(final String name, final String value) {
            super(name, value);
            // Every constructor sets canPost to true, so buildPostMethod moves every param added
            // through this builder out of the query string.
            this.canPost = true;
            this.paramType = 0;
        }

        /**
         * Constructor.
         * 
         * @param name
         *            The name.
         * @param valueFloat
         *            The value.
         */
        public UriParam(final String name, final float valueFloat) {
            super(name, String.valueOf(valueFloat));
            this.canPost = true;
            this.paramType = 1;
        }

        /**
         * Constructor.
         * 
         * @param name
         *            The name.
         * @param iValue
         *            The value.
         */
        public UriParam(final String name, final int iValue) {
            super(name, String.valueOf(iValue));
            this.canPost = true;
            // Only this constructor stores the typed value; the others keep just the
            // String.valueOf form, e.g. 1.5f becomes "1.5".
            this.valuesInt = iValue;
            this.paramType = 2;
        }

        /**
         * Constructor.
         * 
         * @param name
         *            The name.
         * @param valueDouble
         *            The value.
         */
        public UriParam(final String name, final double valueDouble) {
            super(name, String.valueOf(valueDouble));
            this.canPost = true;
            this.paramType = 5;
        }
    }

    @Override
    public final RequestBuilder withUserKey() {
        this.userKeyEnabled = true;
        return this;
    }

    @Override
    public final RequestBuilder withSign() {
        this.signEnabled = true;
        return this;
    }

    @Override
    public final RequestBuilder withBasePath() {
        // Only affects setRelativeUrl calls made afterwards.
        this.useBasePath = true;
        return this;
    }

    @Override
    public final RequestBuilder setUrl(String url) throws URIException {
        // Replaces any earlier target, discarding whatever setRelativeUrl had built.
        targetUri = new URI(url);
        return this;
    }

    @Override
    public final RequestBuilder setRelativeUrl(boolean https, String url) throws URIException {
		URI uri;
		// Only the first call builds from the config; later calls resolve the path against the URI
		// already held and ignore the https flag.
		if (this.targetUri == null) {
			String tmpUrl = this.config.getBaseHost();
			int port;
			if (https) {
				if (!tmpUrl.startsWith("https")) {
					tmpUrl = tmpUrl.replace("http", "https");
				}
				port = this.config.getHttpsPort();
			} else {
				port = this.config.getHttpPort();
			}
			
			// Skips the port when its digits already appear anywhere in the URL, e.g. port 80 with
			// a host name containing 80.
			if (port != -1 && !tmpUrl.contains(String.valueOf(port))) {
				StringBuilder builder = new StringBuilder(tmpUrl);
				String port2 = ":" + String.valueOf(port);
				tmpUrl = builder.insert(tmpUrl.length() - 1, port2).toString();
			}
			uri = new URI(tmpUrl);

			if (this.useBasePath) {
				final String basepath = this.config.getBasePath();
				uri = new URI(uri, basepath);
			}
		} else {
			uri = this.targetUri;
		}

        this.targetUri = new URI(uri, url);
        return this;
    }

    @Override
    public final RequestBuilder addStringParam(String name, final String value) {
        // A param whose name is already present is dropped, keeping the earlier value.
        this.params.add(new UriParam(name, value));
        return this;
    }

    @Override
    public final RequestBuilder addIntParam(String name, int value) {
        this.params.add(new UriParam(name, value));
        return this;
    }

    @Override
    public final RequestBuilder addFloatParam(String name, float value) {
        this.params.add(new UriParam(name, value));
        return this;
    }

    @Override
    public final RequestBuilder addDoubleParam(String name, double value) {
        this.params.add(new UriParam(name, value));
        return this;
    }

    @Override
    public final RequestBuilder setJsonBody(JSONObject jsonBody) {
        // Read by build and buildPostMethod only when httpType is JSON.
        this.jsonBody = jsonBody;
        return this;
    }

    @Override
    public final RequestBuilder setFile(File file) {
    	// Read by build and buildPostMethod only when httpType is FILE.
    	this.file = file;
    	return this;
    }

    @Override
    public final RequestBuilder setMethodType(HttpMethodType methodType) {
    	this.methodType = methodType;
    	return this;
    }

    @Override
    public final RequestBuilder setHttpType(HttpType httpType) {
    	// Picks the body and sign scheme in build and buildPostMethod: JSON, FILE, or anything
    	// else for name=value form parameters.
    	this.httpType = httpType;
    	return this;
    }

    @Override
    public final RequestBuilder enableLogging() {
        this.debugLog = true;
        return this;
    }

    @Override
    public final URI getTargetUri() {
        return this.targetUri;
    }

    /**
     * Creates a Post Method.
     * 
     * @param targetUri
     *            The target URL.
     * @param methodParams
     *            The method params.
     * @return The PostMethod.
     */
    private HttpMethod buildPostMethod(final String targetUri, final List<NameValuePair> methodParams) {
        // Both URI and content charsets are set to UTF-8, so form and JSON text are encoded as
        // UTF-8.
        final PostMethod post = new PostMethod(targetUri);
        post.getParams().setParameter("http.protocol.uri-charset", "UTF-8");
        post.getParams().setParameter("http.protocol.content-charset", "UTF-8");

        final List<NameValuePair> passModeParams = new ArrayList<NameValuePair>();

        // Moves the postable params out through the iterator, which avoids a
        // ConcurrentModificationException; whatever stays behind goes to the query string.
        for (final ListIterator<NameValuePair> iterator = methodParams.listIterator();
                iterator.hasNext();) {
            final NameValuePair pair = iterator.next();
            if (pair instanceof UriParam && ((UriParam)pair).canPost) {
                passModeParams.add(pair);
                iterator.remove();
            }
        }

        post.setQueryString(methodParams.toArray(new NameValuePair[methodParams.size()]));

        if (this.httpType.equals(HttpType.JSON)) {
            StringRequestEntity entity;
            try {
                // On an unsupported encoding the error is logged and a null entity is set instead
                // of throwing.
                entity = new StringRequestEntity(this.jsonBody.toString(), "application/json", "UTF-8");
            } catch (final UnsupportedEncodingException e) {
                Logger.error(TAG, "addJsonRequestEntity: UnsupportedEncodingException e="
                        + e.getMessage(), e);
                entity = null;
            }
            post.setRequestEntity(entity);
        } else if (this.httpType.equals(HttpType.FILE)) {
            MultipartRequestEntity fileRequestEntity;
            final FilePart part;
            try {
                // Sends the file as a multipart part named content with type image/jpg; a missing
                // file becomes IllegalArgumentException.
                part = new FilePart("content", this.file,
                        "image/jpg", "");
                fileRequestEntity = new MultipartRequestEntity(new Part[]{part}, post.getParams());
            } catch (FileNotFoundException e) {
                Logger.error(TAG, "addFileRequestEntity: UnsupportedEncodingException e="
                        + e.getMessage(), e);
                throw new IllegalArgumentException("addFileRequestEntity: file not found", e);
            }
            post.setRequestEntity(fileRequestEntity);
        } else {
            // Only this branch sends the moved params, as form parameters in the request body.
            for (final NameValuePair p : passModeParams) {
                post.addParameter(p);
            }
        }

        return post;
    }
}
