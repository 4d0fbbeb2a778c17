/*
 * Starts the plugin's example host on a free local port, with Jira services replaced by Mockito
 * mocks, then checks the JSON that its REST resources under rest/myaawf/1.0 return for groups,
 * project roles, issue roles, meta-attributes, value editors and i18n texts. The @Before method
 * registers the mocks in ComponentAccessor, loads the licensed plugin and starts the host, in that
 * order, and @After stops it. Each test sends form-encoded POSTs through post() and reads the
 * reply with body(), error() or json(). names() reduces a JSON array of beans to their name
 * fields, in order. Tests may re-stub the shared authContext and customFieldManager mocks before
 * sending.
 */
package fr.garbelia.myaawf.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.dom4j.DocumentHelper;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.web.bean.I18nBean;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.loaders.PluginDescriptorLoader;
import com.atlassian.velocity.DefaultVelocityManager;
import com.atlassian.velocity.VelocityManager;
import com.garbelia.commons.jira.customfields.config.helper.ConfigItemHelper;

import example.ExampleHost;
import fr.garbelia.jira.permission.ApplicationPermission;
import fr.garbelia.jira.permission.ApplicationPermissionManager;
import fr.garbelia.jira.permission.PluginPermissionManager;
import fr.garbelia.myaawf.PluginTestSupport;
import fr.garbelia.myaawf.issue.customfields.impl.UsersOnCurrentStepCFType;
import fr.garbelia.myaawf.metaattributes.MetaAttributeManager;
import fr.garbelia.myaawf.metaattributes.bean.MetaAttributeModule;
import fr.garbelia.myaawf.metaattributes.descriptor.MetaAttributeModuleDescriptor;

/** The REST resources of groups, roles and meta-attributes, served by the example host over HTTP. */
public class RestResourcesTest {

    /**
     * Kept as fields so tests can re-stub them after the host is up. JUnit makes a new instance
     * per test, so each test starts from fresh mocks that startHost has stubbed.
     */
    private final JiraAuthenticationContext authContext = mock(JiraAuthenticationContext.class);
    private final CustomFieldManager customFieldManager = mock(CustomFieldManager.class);
    /**
     * Loader of the licensed plugin, reused by metaAttributesByActionAndByStep to build a custom
     * field type module.
     */
    private PluginDescriptorLoader loader;
    private Server server;
    /**
     * Root URL of the plugin's REST resources, ending in a slash so that paths such as groups/all
     * can be appended.
     */
    private String base;

    @Before
    public void startHost() throws Exception {
        PluginTestSupport.registerHostServices();
        ApplicationUser user = mock(ApplicationUser.class);
        // A single I18nBean serves both the authentication context and every locale asked of the
        // bean factory, so texts such as the login-required message resolve the same way in every
        // resource.
        I18nHelper i18n = new I18nBean();
        when(authContext.getUser()).thenReturn(user);
        when(authContext.getI18nHelper()).thenReturn(i18n);
        I18nHelper.BeanFactory i18nFactory = mock(I18nHelper.BeanFactory.class);
        when(i18nFactory.getInstance(any())).thenReturn(i18n);
        Group group = mock(Group.class);
        // One group and one project role, so the expected JSON arrays in the tests each hold
        // exactly one bean.
        when(group.getName()).thenReturn("jira-users");
        GroupManager groupManager = mock(GroupManager.class);
        when(groupManager.getAllGroups()).thenReturn(Collections.singletonList(group));
        ProjectRole role = mock(ProjectRole.class);
        when(role.getId()).thenReturn(10000L);
        when(role.getName()).thenReturn("Developers");
        when(role.getDescription()).thenReturn("Those who develop");
        ProjectRoleManager projectRoleManager = mock(ProjectRoleManager.class);
        when(projectRoleManager.getProjectRoles()).thenReturn(Collections.singletonList(role));
        ApplicationPermission browse = mock(ApplicationPermission.class);
        when(browse.getShortName()).thenReturn("browse");
        // Fetched rather than registered here: stubbing it with when() requires the instance
        // already held by ComponentAccessor to be a Mockito mock. Its one permission, browse, is
        // the source of the per-permission names checked in metaAttributesByActionAndByStep.
        ApplicationPermissionManager permissions = ComponentAccessor.getComponent(ApplicationPermissionManager.class);
        when(permissions.getAllApplicationPermissions()).thenReturn(Collections.singletonList(browse));
        ApplicationProperties properties = mock(ApplicationProperties.class);
        when(properties.getEncoding()).thenReturn("UTF-8");
        ComponentAccessor.register(JiraAuthenticationContext.class, authContext);
        ComponentAccessor.register(I18nHelper.BeanFactory.class, i18nFactory);
        ComponentAccessor.register(GroupManager.class, groupManager);
        ComponentAccessor.register(ProjectRoleManager.class, projectRoleManager);
        ComponentAccessor.register(ProjectManager.class, mock(ProjectManager.class));
        ComponentAccessor.register(PluginPermissionManager.class, mock(PluginPermissionManager.class));
        ComponentAccessor.register(ApplicationProperties.class, properties);
        ComponentAccessor.register(VelocityManager.class, new DefaultVelocityManager());
        ComponentAccessor.register(CustomFieldManager.class, customFieldManager);
        ComponentAccessor.register(ConfigItemHelper.class, new ConfigItemHelper());
        // Loaded only after every registration above, so the components are in place before the
        // plugin is loaded and served.
        loader = PluginTestSupport.loadLicensedPlugin();
        // Port 0 lets the operating system pick a free port; the next line reads it back from the
        // first connector to build the base URL.
        server = ExampleHost.start(loader, 0);
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/rest/myaawf/1.0/";
    }

    @After
    public void stopHost() throws Exception {
        server.stop();
    }

    @Test
    public void groupsGivesEveryGroupNameUncached() throws Exception {
        HttpURLConnection c = post("groups/all");
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getHeaderField("Cache-Control").contains("no-cache"));
        assertEquals("[{\"name\":\"jira-users\"}]", body(c));
    }

    @Test
    public void projectRolesGivesNameIdAndDescription() throws Exception {
        assertEquals("[{\"name\":\"Developers\",\"id\":10000,\"description\":\"Those who develop\"}]", body(post("projectRoles/all")));
    }

    @Test
    public void issueRolesGivesTheFourRolesEachOwnBean() throws Exception {
        // The JSON order is voter, watcher, reporter, assignee, so index 3 is the assignee bean
        // whose description is checked.
        List<Map<String, Object>> roles = json(post("issueRoles/all"));
        assertEquals(Arrays.asList("voter", "watcher", "reporter", "assignee"), names(roles));
        assertEquals("User assigned to the issue.", roles.get(3).get("description"));
    }

    @Test
    public void withoutLoginEachResourceNeedingOneAnswers401() throws Exception {
        // With no user, each of the four paths must answer 401 and carry the login-required text
        // in its error body, which is read through getErrorStream because the status is an error.
        when(authContext.getUser()).thenReturn(null);
        for (String path : new String[] { "groups/all", "projectRoles/all", "issueRoles/all", "metaattributes/i18n" }) {
            HttpURLConnection c = post(path);
            assertEquals(path, 401, c.getResponseCode());
            assertTrue(path, error(c).contains("You must be logged in."));
        }
    }

    @Test
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void metaAttributesByActionAndByStep() throws Exception {
        // Each parameter type of the first public constructor of UsersOnCurrentStepCFType that
        // ComponentAccessor does not yet hold gets a mock, so that createModule can build the
        // type. Components already registered by startHost are kept.
        for (Class type : UsersOnCurrentStepCFType.class.getConstructors()[0].getParameterTypes()) {
            if (ComponentAccessor.getComponent(type) == null) {
                ComponentAccessor.register(type, mock(type));
            }
        }
        UsersOnCurrentStepCFType type = (UsersOnCurrentStepCFType) loader.createModule("usersOnCurrentStep");
        CustomField field = mock(CustomField.class);
        when(field.getId()).thenReturn("customfield_10100");
        when(field.getCustomFieldType()).thenReturn(type);
        FieldConfig config = mock(FieldConfig.class);
        when(config.getCustomField()).thenReturn(field);
        FieldConfigScheme scheme = mock(FieldConfigScheme.class);
        when(scheme.getConfigs()).thenReturn(Collections.singletonMap("1", config));
        // The field lists the same scheme twice, each with one config. The frequency check below
        // expects that to produce exactly one customfield_10100.rolesOrGroups entry, so duplicates
        // must collapse.
        when(field.getConfigurationSchemes()).thenReturn(Arrays.asList(scheme, scheme));
        when(customFieldManager.getCustomFieldObjects()).thenReturn(Collections.singletonList(field));
        List<String> byAction = names(json(post("metaattributes/byAction")));
        List<String> byStep = names(json(post("metaattributes/byStep")));
        // built-in, declared in the descriptor (action scopes only), per permission, per users-on-current-step configuration
        assertEquals(1, Collections.frequency(byStep, "customfield_10100.rolesOrGroups"));
        assertTrue(byAction.containsAll(Arrays.asList("jira.field.resolution.exclude", "jira.fieldscreen.id")));
        assertTrue(byStep.containsAll(Arrays.asList("jira.issue.editable", "minyaa.jira.issue.workable",
                "jira.permission.browse.group", "jira.permission.subtasks.browse.group")));
        // jira.fieldscreen.id belongs only to action scopes and jira.issue.editable only to step
        // scopes.
        assertTrue(!byStep.contains("jira.fieldscreen.id") && !byAction.contains("jira.issue.editable"));
        // Fetched again as beans so that the flags and editor key of an entry can be looked up by
        // its index in byStep; this relies on both calls returning the same order.
        List<Map<String, Object>> steps = json(post("metaattributes/byStep"));
        assertEquals(Boolean.FALSE, steps.get(byStep.indexOf("jira.permission.browse.group")).get("isUnique"));
        assertEquals("fr.garbelia.myaawf:editMetaUserByStep", steps.get(byStep.indexOf("customfield_10100.rolesOrGroups")).get("valueEditorKey"));
    }

    @Test
    public void valueEditorIsRenderedFromItsEditResource() throws Exception {
        // The key is sent as a form field; the reply is a JSON object with the editor's short key
        // and its rendered HTML.
        Map<String, Object> editor = new ObjectMapper().readValue(body(post("metaattributes/valueEditor", "valueEditorKey=fr.garbelia.myaawf:editMetaBoolean")), Map.class);
        assertEquals("editMetaBoolean", editor.get("key"));
        assertTrue((String) editor.get("html"), ((String) editor.get("html")).contains("<option value=\"false\">False</option>"));
        // The descriptor object itself is not part of the JSON.
        assertTrue(!editor.containsKey("descriptor"));
        // an unknown key has no editor: the request fails
        assertEquals(500, post("metaattributes/valueEditor", "valueEditorKey=fr.garbelia.myaawf:unknown").getResponseCode());
    }

    @Test
    public void i18nGivesTheTextOrTheSentDefault() throws Exception {
        // With the prefix alk.msg.error., login.required resolves to the login-required message,
        // so its sent value x is not used. The key none has no text and comes back as its sent
        // default.
        Map<String, Object> texts = new ObjectMapper().readValue(body(post("metaattributes/i18n", "_keyPrefix=alk.msg.error.&login.required=x&none=Default")), Map.class);
        assertEquals("You must be logged in.", texts.get("login.required"));
        assertEquals("Default", texts.get("none"));
    }

    @Test
    public void moduleTypesRegisterValueEditorsAndScopedMetaAttributes() throws Exception {
        MetaAttributeManager manager = ComponentAccessor.getComponent(MetaAttributeManager.class);
        // Each value editor is registered under the plugin key fr.garbelia.myaawf, a colon and its
        // module key.
        for (String key : new String[] { "editMetaString", "editMetaBoolean", "editMetaCondition", "editMetaUserByStep" }) {
            assertTrue(key, manager.getMetaAttributeValueEditors().containsKey("fr.garbelia.myaawf:" + key));
        }
        Plugin plugin = mock(Plugin.class);
        when(plugin.getKey()).thenReturn("fr.garbelia.myaawf");
        // A descriptor built and initialised outside the loader; the test expects init alone to
        // make my.meta visible in the manager's step list and in the byStep resource.
        MetaAttributeModuleDescriptor descriptor = PluginDescriptorLoader.create(MetaAttributeModuleDescriptor.class);
        // Scope flags: finalStep is TRUE and counts as true, normalStep is false, stepAction is
        // yes and does not count, and other is not among the returned scopes, so the only
        // applicable scope is finalStep.
        descriptor.init(plugin, DocumentHelper.parseText("<meta-attribute key=\"k\" name=\"my.meta\" isUnique=\"false\">"
                + "<scope finalStep=\"TRUE\" normalStep=\"false\" stepAction=\"yes\" other=\"true\"/></meta-attribute>").getRootElement());
        // Stays null if no step meta-attribute is named my.meta, which makes the equality below
        // fail.
        List<String> scopes = null;
        for (MetaAttributeModule module : manager.getStepMetaAttributes()) {
            if ("my.meta".equals(module.getName())) {
                scopes = module.getAllApplicableScopes();
            }
        }
        assertEquals(Collections.singletonList("finalStep"), scopes);
        List<Map<String, Object>> steps = json(post("metaattributes/byStep"));
        assertEquals(Boolean.FALSE, steps.get(names(steps).indexOf("my.meta")).get("isUnique"));
    }

    /**
     * POST with an empty form body.
     */
    private HttpURLConnection post(String path) throws Exception {
        return post(path, "");
    }

    /**
     * Opens a POST to base plus path and writes the form as UTF-8 url-encoded bytes. The stream is
     * closed before returning, and the exchange completes when the caller reads the status or
     * body.
     */
    private HttpURLConnection post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    /**
     * getInputStream throws an IOException for error statuses, so tests expecting 4xx or 5xx use
     * error() or only the status code.
     */
    private static String body(HttpURLConnection c) throws Exception {
        return read(c.getInputStream());
    }

    private static String error(HttpURLConnection c) throws Exception {
        return read(c.getErrorStream());
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns -1 at end of stream; a zero count cannot occur with a non-empty
        // buffer.
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> json(HttpURLConnection c) throws Exception {
        // Jackson maps the top-level JSON array to a List whose JSON objects become Maps keyed by
        // field name.
        return new ObjectMapper().readValue(body(c), List.class);
    }

    /**
     * Collects each bean's name field in array order, with null where a bean has none; an empty
     * array gives an empty list.
     */
    private static List<String> names(List<Map<String, Object>> beans) {
        List<String> names = new ArrayList<String>();
        for (Map<String, Object> bean : beans) {
            names.add((String) bean.get("name"));
        }
        return names;
    }
}
