/*
 * Builds the tool repository path from layered property templates, publishes it as a system
 * property, then starts the launcher with the original arguments. Properties come first from a
 * classpath resource and gain the file and path separators as ds and ps. An SDK file and then a
 * project file are laid over them, and the names of both files are themselves templates resolved
 * against what has been loaded so far. The path must be set before the launcher runs, because the
 * launcher reads it when it builds its repository.
 */
package app;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.Logger;

public class SDKLauncher {
    private static final Logger LOGGER = Logger.getLogger(SDKLauncher.class);

    private static final String PROP_PATH_TEMPLATE 
    = "app.SDKLauncher.PathTemplate";
    private static final String PROP_SDK_PROPERTIES_FILENAME_TEMPLATE 
    = "app.SDKLauncher.SdkPropertyFilenameTempate";
    private static final String PROP_PROJECT_PROPERTIES_FILENAME_TEMPLATE
    = "app.SDKLauncher.ProjectPropertyFilenameTemplate";
    private static final String RESOURCE_SDK_PROPERTIES = "/SDKLauncher.properties";

    public static void main(String[] args) {
        SDKLauncher sdkLauncher = new SDKLauncher();
        sdkLauncher.makeLaunchRepoPath();

        com.selnolia.tools.launcher.Launcher.main(args);
    }
    
    public void makeLaunchRepoPath() {
        // The bundled resource is the base layer; each later file adds to or overrides its keys.
        Properties props = loadPropertyResource(RESOURCE_SDK_PROPERTIES);
        // Templates can use ${ds} and ${ps} to build paths portably; on Unix, root=/opt and the
        // template ${root}${ds}repo give /opt/repo.
        props.put("ds", File.separator);
        props.put("ps", File.pathSeparator);
        
        String defaultSdkPropertyFilename 
        = resolveTemplateProperty(PROP_SDK_PROPERTIES_FILENAME_TEMPLATE
                , props);
        // The SDK file name is resolved twice: first from the base layer to find a default file,
        // then again after loading it, because that file may redefine the values the template uses
        // and so point to another SDK file.
        props = loadPropertyFile(defaultSdkPropertyFilename, props);
        
        String sdkPropertyFilename 
        = resolveTemplateProperty(PROP_SDK_PROPERTIES_FILENAME_TEMPLATE
                , props);
        props = loadPropertyFile(sdkPropertyFilename, props);
        
        String projectPropertyFilename 
        = resolveTemplateProperty(PROP_PROJECT_PROPERTIES_FILENAME_TEMPLATE
                , props);
        props = loadPropertyFile(projectPropertyFilename, props);
        
        // Through getProperty, a system property with the path template key takes priority over
        // every loaded file.
        System.setProperty(com.selnolia.tools.launcher.Launcher.SYSTEM_PROPERTY_REPO_PATH_KEY
                        , resolveTemplateProperty(PROP_PATH_TEMPLATE, props));
    }

    /**
     * A read failure is only logged, and the possibly empty Properties object is still returned.
     */
    private Properties loadPropertyResource(String resourceName) {
        Properties props = new Properties();
        InputStream resourcePropStream = this.getClass().getResourceAsStream(resourceName);
        assert(resourcePropStream != null);
        try {
            props.load(resourcePropStream);
        } catch (IOException e) {
            LOGGER.error(e, e);
        } finally {
            try {
                resourcePropStream.close();
            } catch (IOException e) {
                LOGGER.error(e, e);
            }
        }
        return props;
    }
    
    /**
     * Loads the named file into props in place and returns the same object; a file that does not
     * exist is skipped with only debug logging, and read errors are logged.
     */
    private Properties loadPropertyFile(String propertyFilename, Properties props) {
        
        if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("Old props count=" + props.size());
        }
        
        File propertyFile = new File(propertyFilename);
        if(propertyFile.exists()) {
            FileInputStream propertyStream = null;
            try {
                propertyStream = new FileInputStream(propertyFile);
                props.load(propertyStream);
                if(LOGGER.isDebugEnabled()) {
                    LOGGER.debug("New props count=" + props.size());
                }
            } catch (IOException e) {
                LOGGER.error(e, e);
            } finally {
                if(propertyStream != null) {
                    try {
                        propertyStream.close();
                    } catch (IOException e) {
                        LOGGER.error(e, e);
                    }
                }
            }
        }
        return props;
    }

    private String resolveTemplateProperty(String templateProperty, Properties props) {
        if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("templateProperty=" + templateProperty);
        }
        String template = getProperty(props, templateProperty);
        if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("template=" + template);
        }
        String result = resolveTemplate(template, props);
        if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("result=" + result);
        }
        return result;
    }

    /**
     * Makes a single pass over the keys of substitutionProperties and replaces each literal ${key}
     * with that key's value from getProperty, so a system property also overrides the substituted
     * value. Because the pass follows hash order, a placeholder brought in by a replacement value
     * is resolved only if its key is visited later. Placeholders with no matching key stay in the
     * text.
     */
    public String resolveTemplate(String template, Properties substitutionProperties) {
        String result = template;
        for(Iterator iterator = substitutionProperties.keySet().iterator();
        iterator.hasNext();) {
            String token = (String)iterator.next();
            StringBuffer buf = new StringBuffer("${");
            buf.append(token);
            buf.append("}");
            String replacement = getProperty(substitutionProperties, token);
            result = result.replace(buf, replacement);
        }
        return result;
    }

    /**
     * System properties override file values for the same key; null comes back when neither
     * defines it.
     */
    public String getProperty(Properties props, String key) {
        String value = System.getProperty(key);
        if(value == null) {
            value = props.getProperty(key);
        }
        return value;
    }
}
