// Stand-in for the host (JIRA) serving the plug-in's REST resources (Jersey on 127.0.0.1) over in-memory services and sample data.
package example;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.codehaus.jackson.jaxrs.JacksonJaxbJsonProvider;
import org.codehaus.jackson.map.AnnotationIntrospector;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.introspect.AnnotatedClass;
import org.codehaus.jackson.map.introspect.JacksonAnnotationIntrospector;
import org.codehaus.jackson.map.introspect.NopAnnotationIntrospector;
import org.codehaus.jackson.xc.JaxbAnnotationIntrospector;
import org.dom4j.Element;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.bc.workflow.WorkflowService;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.customfields.converters.MultiUserConverter;
import com.atlassian.jira.issue.customfields.converters.StringConverter;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigSchemeManager;
import com.atlassian.jira.issue.fields.rest.json.beans.JiraBaseUrls;
import com.atlassian.jira.issue.vote.VoteManager;
import com.atlassian.jira.issue.watchers.WatcherManager;
import com.atlassian.jira.plugin.ComponentClassManager;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.web.FieldVisibilityManager;
import com.atlassian.jira.web.bean.I18nBean;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginController;
import com.atlassian.plugin.loaders.PluginDescriptorLoader;
import com.atlassian.plugin.web.api.DynamicWebInterfaceManager;
import com.atlassian.upm.api.license.PluginLicenseEventRegistry;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.velocity.DefaultVelocityManager;
import com.atlassian.velocity.VelocityManager;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.garbelia.commons.jira.customfields.config.helper.ConfigItemHelper;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.core.spi.component.ComponentContext;
import com.sun.jersey.core.spi.component.ioc.IoCComponentProvider;
import com.sun.jersey.core.spi.component.ioc.IoCComponentProviderFactory;
import com.sun.jersey.core.spi.component.ioc.IoCInstantiatedComponentProvider;
import com.sun.jersey.spi.container.WebApplication;
import com.sun.jersey.spi.container.servlet.ServletContainer;

import fr.garbelia.jira.apm.client.directory.LicenseManagerDirectory;
import fr.garbelia.jira.permission.ApplicationPermissionManager;
import fr.garbelia.jira.permission.ProjectApplicationPermissionManager;
import fr.garbelia.jira.permission.PluginPermissionManager;
import fr.garbelia.myaawf.rest.group.GroupResources;
import fr.garbelia.myaawf.rest.issuerole.IssueRoleResources;
import fr.garbelia.myaawf.rest.metaattributes.MetaAttributesResources;
import fr.garbelia.myaawf.rest.projectrole.ProjectRoleResources;
import fr.garbelia.myaawf.rest.workflow.WorkflowManageResource;
import fr.garbelia.myaawf.rest.workflow.WorkflowUpgradeResource;

/**
 * Start: {@code mvn -B -q compile exec:java -Dexec.mainClass=example.ExampleHost -Dexample.port=2990}.
 */
public final class ExampleHost {

    /** The REST resources served, each created for each request through the loader. */
    public static final List<Class<?>> RESOURCES = new ArrayList<Class<?>>(Arrays.<Class<?>>asList(
            GroupResources.class, ProjectRoleResources.class, IssueRoleResources.class, MetaAttributesResources.class,
            WorkflowManageResource.class, WorkflowUpgradeResource.class));

    private ExampleHost() {
    }

    public static void main(String[] args) throws Exception {
        registerHostServices();
        PluginDescriptorLoader loader = PluginDescriptorLoader.load();
        addSampleCustomField(loader);
        Server server = start(loader, Integer.getInteger("example.port", 2990));
        System.out.println("Serving " + server.getURI() + " (the user admin is logged in)");
        server.join();
    }

    private static final List<CustomField> CUSTOM_FIELDS = new ArrayList<CustomField>();

    /** The host services, filled with the sample data. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void registerHostServices() throws Exception {
        ComponentAccessor.clear();
        CUSTOM_FIELDS.clear();
        // The custom field manager here answers only getCustomFieldObjects, from CUSTOM_FIELDS;
        // getCustomFieldObject by id gives null, unlike JIRA, which returns the field with that id
        // when it exists.
        ComponentAccessor.register(CustomFieldManager.class, service(CustomFieldManager.class, "getCustomFieldObjects", CUSTOM_FIELDS));
        // host services that hold nothing here, which the custom field type needs
        for (Class type : new Class[] { WorkflowManager.class, CustomFieldValuePersister.class, StringConverter.class, GenericConfigManager.class,
                MultiUserConverter.class, FieldVisibilityManager.class, WatcherManager.class, VoteManager.class, JiraBaseUrls.class, FieldConfigSchemeManager.class }) {
            ComponentAccessor.register(type, service(type));
        }
        ApplicationUser admin = service(ApplicationUser.class, "getKey", "admin", "getDisplayName", "Administrator");
        I18nHelper i18n = new I18nBean();
        // Every request sees admin as the logged-in user, whoever calls, unlike JIRA, whose
        // authentication context gives the request's own user, or null for an anonymous one.
        ComponentAccessor.register(JiraAuthenticationContext.class, service(JiraAuthenticationContext.class, "getUser", admin, "getLoggedInUser", admin, "getI18nHelper", i18n));
        ComponentAccessor.register(I18nHelper.BeanFactory.class, service(I18nHelper.BeanFactory.class, "getInstance", i18n));
        ComponentAccessor.register(GroupManager.class, service(GroupManager.class, "getAllGroups", Arrays.asList(
                service(Group.class, "getName", "jira-administrators"),
                service(Group.class, "getName", "jira-developers"),
                service(Group.class, "getName", "jira-users"))));
        ComponentAccessor.register(ProjectRoleManager.class, service(ProjectRoleManager.class, "getProjectRoles", Arrays.asList(
                service(ProjectRole.class, "getId", 10002L, "getName", "Administrators", "getDescription", "Administrators of a project"),
                service(ProjectRole.class, "getId", 10001L, "getName", "Developers", "getDescription", "Developers of a project"),
                service(ProjectRole.class, "getId", 10000L, "getName", "Users", "getDescription", "Users of a project"))));
        ComponentAccessor.register(ApplicationPermissionManager.class, new ProjectApplicationPermissionManager());
        // hasPermission answers true for any permission and any user, so every global permission
        // check passes here, unlike JIRA, which checks the user's groups.
        ComponentAccessor.register(PluginPermissionManager.class, new PluginPermissionManager(service(GlobalPermissionManager.class, "hasPermission", true)));
        ComponentAccessor.register(ProjectManager.class, service(ProjectManager.class));
        // The encoding is fixed to UTF-8, where JIRA returns the one set in its configuration.
        ComponentAccessor.register(ApplicationProperties.class, service(ApplicationProperties.class, "getEncoding", "UTF-8"));
        ComponentAccessor.register(VelocityManager.class, new DefaultVelocityManager());
        ComponentAccessor.register(ConfigItemHelper.class, new ConfigItemHelper());
        SampleWorkflows workflows = new SampleWorkflows("sample", "stubs/example/sample-workflow.xml");
        ComponentAccessor.register(WorkflowManager.class, workflows.asWorkflowManager());
        ComponentAccessor.register(WorkflowService.class, workflows);
        ComponentAccessor.register(DynamicWebInterfaceManager.class, new WebItems(i18n));
        ComponentAccessor.register(PluginAccessor.class, service(PluginAccessor.class, "getPlugin", service(Plugin.class, "getKey", "fr.garbelia.myaawf")));
        ComponentAccessor.register(ComponentClassManager.class, new ComponentClassManager() {
            @Override
            public <T> T newInstanceFromPlugin(Class<T> clazz, Plugin plugin) {
                // The plugin argument is ignored and the class is built through the loader, unlike
                // JIRA, which builds it within the given plugin.
                return PluginDescriptorLoader.create(clazz);
            }
        });
        // the licence services, as the host has them: no licence installed
        ComponentAccessor.register(EventPublisher.class, service(EventPublisher.class));
        ComponentAccessor.register(PluginController.class, service(PluginController.class));
        ComponentAccessor.register(PluginLicenseManager.class, new PluginLicenseManager("fr.garbelia.myaawf"));
        ComponentAccessor.register(PluginLicenseEventRegistry.class, new PluginLicenseEventRegistry());
        ComponentAccessor.register(LicenseManagerDirectory.class, new LicenseManagerDirectory());
        ComponentAccessor.register(com.garbelia.commons.ProductAccessor.class, service(com.garbelia.commons.ProductAccessor.class));
        ComponentAccessor.register(com.garbelia.jira.plugin.settings.ProductAccessor.class, service(com.garbelia.jira.plugin.settings.ProductAccessor.class));
        ComponentAccessor.register(fr.garbelia.myaa.product.ProductAccessor.class, service(fr.garbelia.myaa.product.ProductAccessor.class));
        ComponentAccessor.register(com.garbelia.jpidxforced.ProductAccessor.class, service(com.garbelia.jpidxforced.ProductAccessor.class));
    }

    /** A users-on-current-step custom field with one configuration (the plug-in being loaded). */
    public static void addSampleCustomField(PluginDescriptorLoader loader) {
        List<FieldConfigScheme> schemes = new ArrayList<FieldConfigScheme>();
        CustomField field = service(CustomField.class, "getId", "customfield_10100", "getName", "Users on current step",
                "getCustomFieldType", loader.createModule("usersOnCurrentStep"), "getConfigurationSchemes", schemes);
        FieldConfig config = service(FieldConfig.class, "getId", 10200L, "getCustomField", field);
        schemes.add(service(FieldConfigScheme.class, "getConfigs", Collections.singletonMap("1", config)));
        CUSTOM_FIELDS.add(field);
    }

    /** An in-memory host service giving the answer set for a method name, no answer (null, false, 0) for the others. */
    public static <T> T service(Class<T> type, Object... namesAndAnswers) {
        final Map<String, Object> answers = new HashMap<String, Object>();
        for (int i = 0; i < namesAndAnswers.length; i += 2) {
            answers.put((String) namesAndAnswers[i], namesAndAnswers[i + 1]);
        }
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // A method with no answer set gives null even where it returns a collection, so a
                // lookup such as a list of projects gives null here where JIRA gives an empty
                // list.
                Object answer = answers.get(method.getName());
                if (answer == null && method.getReturnType() == boolean.class) {
                    return false;
                }
                if (answer == null && method.getReturnType().isPrimitive() && method.getReturnType() != void.class) {
                    return 0;
                }
                return answer;
            }
        }));
    }

    /** Serves RESOURCES under /rest/{path}/{version} of the descriptor's rest module, on 127.0.0.1 (port 0: any free one). */
    public static Server start(PluginDescriptorLoader loader, int port) throws Exception {
        Element rest = loader.getDescriptor().getRootElement().element("rest");
        DefaultResourceConfig config = new DefaultResourceConfig(new HashSet<Class<?>>(RESOURCES));
        config.getSingletons().add(new JacksonJaxbJsonProvider(jsonMapper(), JacksonJaxbJsonProvider.DEFAULT_ANNOTATIONS));
        config.getFeatures().put(ResourceConfig.FEATURE_DISABLE_WADL, Boolean.TRUE);
        ServletContainer jersey = new ServletContainer(config) {
            private static final long serialVersionUID = 1L;

            @Override
            protected void initiate(ResourceConfig rc, WebApplication wa) {
                wa.initiate(rc, new LoaderComponentProviderFactory());
            }
        };
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(jersey), "/rest" + rest.attributeValue("path") + "/" + rest.attributeValue("version") + "/*");
        context.addFilter(new FilterHolder(new ParametersFilter()), "/*", EnumSet.of(DispatcherType.REQUEST));
        Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        server.setHandler(context);
        server.start();
        return server;
    }

    /** Jackson and JAXB annotations, and the properties a bean ignores through Jackson 2's annotation. */
    private static ObjectMapper jsonMapper() {
        AnnotationIntrospector ignored = new NopAnnotationIntrospector() {
            @Override
            public boolean isHandled(Annotation a) {
                return a instanceof JsonIgnoreProperties;
            }

            @Override
            public String[] findPropertiesToIgnore(AnnotatedClass ac) {
                JsonIgnoreProperties ignore = ac.getAnnotation(JsonIgnoreProperties.class);
                return ignore == null ? null : ignore.value();
            }
        };
        ObjectMapper mapper = new ObjectMapper();
        mapper.setAnnotationIntrospector(AnnotationIntrospector.pair(AnnotationIntrospector.pair(
                new JacksonAnnotationIntrospector(), new JaxbAnnotationIntrospector()), ignored));
        return mapper;
    }

    /** Creates each resource through the loader. */
    private static class LoaderComponentProviderFactory implements IoCComponentProviderFactory {

        @Override
        public IoCComponentProvider getComponentProvider(Class<?> c) {
            return getComponentProvider(null, c);
        }

        @Override
        public IoCComponentProvider getComponentProvider(ComponentContext cc, final Class<?> c) {
            if (!RESOURCES.contains(c)) {
                return null;
            }
            return new IoCInstantiatedComponentProvider() {
                @Override
                public Object getInstance() {
                    return PluginDescriptorLoader.create(c);
                }

                @Override
                public Object getInjectableInstance(Object o) {
                    return o;
                }
            };
        }
    }

    /** Reads the request parameters (a form's too) before the resources, as the host's filters do. */
    private static class ParametersFilter implements Filter {

        @Override
        public void init(FilterConfig filterConfig) {
        }

        @Override
        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
            request.getParameterMap();
            chain.doFilter(request, response);
        }

        @Override
        public void destroy() {
        }
    }
}
