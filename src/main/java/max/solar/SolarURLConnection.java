/*
 * Serves URLs from the static TaskContext, so setTaskContext must be called before any stream is
 * read. getInputStream stores each query parameter in Config, then reads the URL path through the
 * context. Content whose MIME type starts with `text/` is run through Config.applyJS before it is
 * returned; other content is returned as read. connect does nothing, and all the work happens when
 * the stream is requested.
 */
package max.solar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.StringTokenizer;

import max.solar.path.Path;
import max.solar.start.MimeTypes;
import max.solar.util.Config;
import max.solar.util.Utils;

public class SolarURLConnection extends URLConnection{
    /**
     * Static, so every connection reads through the same context.
     */
    private static TaskContext context;

    public SolarURLConnection(URL url) {
        super(url);
    }
    
    public static void setTaskContext(TaskContext context){
        SolarURLConnection.context = context;
    }
    
    public void connect() throws IOException {
    }

    public InputStream getInputStream()throws IOException {
        //extract parameters
        String query = url.getQuery();
        if (query != null){
            // Only the part after the last '?' is parsed; a query `a=1?b=2&c` yields `b=2` and
            // `c=`.
            int idx = query.lastIndexOf('?');
            if (idx != -1){
                query = query.substring(idx + 1);
            }
            StringTokenizer tokenizer = new StringTokenizer(query, "&", false);
            while(tokenizer.hasMoreTokens()){
                String token = tokenizer.nextToken();
                // A token without '=', such as a bare flag, gets an empty value.
                if (token.indexOf('=') == -1) token += "=";
                idx = token.indexOf('=');
                String parameter = token.substring(0, idx);
                String value = token.substring(idx + 1);
                // ISO-8859-1 decoding turns '+' into a space and each %XX escape into one
                // character.
                parameter = URLDecoder.decode(parameter, "ISO-8859-1");
                value = URLDecoder.decode(value, "ISO-8859-1");
                try{
                    Config.putJSObject(parameter, value);
                }catch(Exception e){
                    e.printStackTrace();
                    // A failure in Config is turned into an IOException carrying the original
                    // exception's text.
                    throw new IOException("" + e);
                }
            }
        }
                
        InputStream is = context.read(new Path(url.getPath()));
        String contentType = getContentType();
        // Content type is judged from the URL's file part by MimeTypes, not from the bytes read.
        if (!contentType.startsWith("text/")){
            return is;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Utils.copy(is, out, true);
        // Text is decoded and re-encoded with the platform default charset around the script step.
        String text = new String(out.toByteArray());
        try{
            text = Config.applyJS(text, "");
        } catch (Exception exc){
            exc.printStackTrace();
            throw new IOException("" + exc);
        }
        return new ByteArrayInputStream(text.getBytes());
    }

    public String getContentType() {
        String file = url.getFile();
        return MimeTypes.getContentType(file);
    }

}
