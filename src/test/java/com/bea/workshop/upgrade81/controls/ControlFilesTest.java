/*
 * Upgrades single control sources through StartTest.upgrade and reads the rewritten files back
 * from the temporary folder. Each test hands in path and text pairs. It then checks the generated
 * annotations as exact substrings, and checks the printed log for INFO, WARNING, ERROR and RENAME
 * lines. The cases cover database, JMS and EJB control extensions, a control implementation with
 * event handlers, and a plain control interface. They include sources whose names clash, which are
 * reported but left untouched.
 */
package com.bea.workshop.upgrade81.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The control files of an 8.1 application, upgraded through the start. */
public class ControlFilesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Reads a file relative to the temporary root into a string; it throws if the upgrade did not
     * write that file.
     */
    private String read(String path) throws IOException {
        return Files.readString(new File(folder.getRoot(), path).toPath());
    }

    @Test
    public void jdbcControlGetsSqlAnnotations() throws IOException {
        // Two pairs are passed, the .jcx and the Items.xsd that its schema tag names, so the
        // schema text is there to be inlined into ClassXsd.
        String printed = StartTest.upgrade(folder.getRoot(), "W/src/db/Items.jcx", "package db;\n"
                + "import com.bea.control.DatabaseControl;\n"
                + "/** @common:schema file=\"Items.xsd\" */\n"
                + "public interface Items extends DatabaseControl, com.bea.control.ControlExtension {\n"
                + "    /**\n"
                + "     * @jc:sql command-type=\"grid\" max-rows=\"all\" statement::\n"
                + "     *     SELECT name\n"
                + "     *       FROM  items WHERE id = {sql: item.getId()}\n"
                + "     * ::  rowset-name=\"ItemsRowSet\"\n"
                + "     */\n"
                + "    javax.sql.RowSet find(Item item);\n"
                + "    interface Callback { void changed(); }\n"
                + "}\n", "W/src/db/Items.xsd", "<schema name=\"x\"/>\n");
        String java = read("W/src/db/Items.java");
        // The statement between the :: markers is joined into one line with runs of spaces
        // collapsed, so "FROM  items" becomes "FROM items". Also, item.getId() becomes item.id,
        // and max-rows all maps to MAXROWS_ALL.
        assertTrue(java, java.contains("@JdbcControl.SQL(statement = \"SELECT name FROM items WHERE id = {sql: item.id}\", maxRows = JdbcControl.MAXROWS_ALL)"));
        assertTrue(java, java.contains("@JdbcControl.SQLRowSet(commandType = JdbcControl.CommandType.GRID, rowsetName = \"ItemsRowSet\")"));
        // The schema file content is embedded as a Java string literal, so its quotes appear
        // escaped.
        assertTrue(java, java.contains("@JdbcControl.ClassXsd(rowsetSchemas = \"<schema name=\\\"x\\\"/>\")"));
        assertTrue(java, java.contains("@org.apache.beehive.controls.api.bean.ControlExtension\npublic interface Items"));
        assertTrue(java, java.contains("@org.apache.beehive.controls.api.events.EventSet(unicast = true)\n    interface Callback"));
        // The .jcx is renamed to .java, and the log names the project-relative target of the move.
        assertTrue(printed, printed.contains("RENAME /W/src/db/Items.jcx -> src/db/Items.java"));
    }

    @Test
    public void jdbcStatementKeepsBackslash() throws IOException {
        // The tag value holds one backslash right before the closing quote; it must not be read as
        // escaping that quote.
        StartTest.upgrade(folder.getRoot(), "W/src/db/Codes.jcx", "package db;\n"
                + "public interface Codes extends DatabaseControl, com.bea.control.ControlExtension {\n"
                + "    /** @jc:sql statement=\"SELECT * FROM ITEM WHERE CODE LIKE {prefix} ESCAPE '\\'\" */\n"
                + "    java.sql.ResultSet find(String prefix);\n"
                + "}\n");
        String java = read("W/src/db/Codes.java");
        // In the generated Java literal that single backslash is written doubled.
        assertTrue(java, java.contains("@JdbcControl.SQL(statement = \"SELECT * FROM ITEM WHERE CODE LIKE {prefix} ESCAPE '\\\\'\")"));
    }

    @Test
    public void jmsControlQualifiesMessage() throws IOException {
        StartTest.upgrade(folder.getRoot(), "W/src/q/Orders.jcx", "package q;\n"
                + "import javax.jms.*;\n"
                + "/** @jc:jms send-jndi-name=\"jms.Orders\" */\n"
                + "public interface Orders extends JMSControl, com.bea.control.ControlExtension {\n"
                + "    Message last = null;\n"
                + "    Message send(Message m, Message[] more);\n"
                + "}\n");
        String java = read("W/src/q/Orders.java");
        // The class tag maps to a Destination annotation that also carries transacted = false,
        // which the source never states.
        assertTrue(java, java.contains("@JMSControl.Destination(sendJndiName = \"jms.Orders\", transacted = false)"));
        // Message is qualified as javax.jms.Message in the field, in the return type and in the
        // plain parameter, but the array type Message[] is left as written.
        assertTrue(java, java.contains("javax.jms.Message last = null;"));
        assertTrue(java, java.contains("javax.jms.Message send(javax.jms.Message m, Message[] more);"));
    }

    @Test
    public void ejbControlSecurityAndMisnamedControlAreReported() throws IOException {
        // The EJB control carries a security tag, which is not carried over and must be reported
        // as an ERROR.
        String ejb = "package e;\n/** @common:security roles-allowed=\"admin\" */\n"
                + "public interface Customer extends SessionEJBControl, com.bea.control.ControlExtension { String name(); }\n";
        String misnamed = "package e;\npublic interface JdbcControl extends DatabaseControl, com.bea.control.ControlExtension { int ping(); }\n";
        // Both controls go through one upgrade run, so the single log must hold an error for each.
        String printed = StartTest.upgrade(folder.getRoot(), "W/src/e/Customer.jcx", ejb, "W/src/e/JdbcControl.jcx", misnamed);
        assertTrue(printed, printed.contains("ERROR /W/src/e/Customer.jcx: The security settings of EJB control e.Customer were not upgraded"));
        assertTrue(printed, printed.contains("ERROR /W/src/e/JdbcControl.jcx: A control named JdbcControl that extends DatabaseControl clashes"));
        // The control whose name clashes with JdbcControl must stay exactly as given and keep its
        // .jcx name.
        assertEquals(misnamed, read("W/src/e/JdbcControl.jcx"));
    }

    @Test
    public void ejbControlGetsHomeJndiName() throws IOException {
        StartTest.upgrade(folder.getRoot(), "W/src/e/Account.jcx", "package e;\n/** @jc:ejb home-jndi-name=\"ejb.AccountHome\" */\n"
                + "public interface Account extends EntityEJBControl, com.bea.control.ControlExtension { String owner(); }\n");
        String java = read("W/src/e/Account.java");
        // The home-jndi-name becomes an EJBHome annotation placed directly before the
        // ControlExtension annotation and the interface.
        assertTrue(java, java.contains("@EJBControl.EJBHome(jndiName = \"ejb.AccountHome\")\n@org.apache.beehive.controls.api.bean.ControlExtension\npublic interface Account"));
    }

    @Test
    public void controlImplementationGetsEventHandlers() throws IOException {
        // The implementation has a control field with a handler named field_event, a timer field
        // with its handler, a Client field, and a message-buffered method.
        String printed = StartTest.upgrade(folder.getRoot(), "W/src/c/PriceImpl.jcs", "package c;\n"
                + "import com.bea.control.TimerControl;\n"
                + "public class PriceImpl implements Price {\n"
                + "    /** @common:control */\n"
                + "    public Items items;\n"
                + "    /** @common:control */\n"
                + "    public TimerControl timer;\n"
                + "    public Callback callback;\n"
                + "    /** @common:message-buffer enable=\"true\" */\n"
                + "    public void reset() {}\n"
                + "    private void items_onChanged(int n) {}\n"
                + "    public void timer_onTimeout(long t) {}\n"
                + "}\n");
        String java = read("W/src/c/PriceImpl.java");
        assertTrue(java, java.contains("@org.apache.beehive.controls.api.bean.ControlImplementation\npublic class PriceImpl"));
        assertTrue(java, java.contains("@org.apache.beehive.controls.api.events.Client\n    public Callback callback;"));
        // items_onChanged is matched to the items field and to its Callback event set by its name,
        // and its access is raised from private to protected.
        assertTrue(java, java.contains("@org.apache.beehive.controls.api.events.EventHandler(field = \"items\", eventSet = Items.Callback.class, eventName = \"onChanged\")\n    protected void items_onChanged(int n)"));
        // The timer handler gains a Serializable data parameter after its own.
        assertTrue(java, java.contains("public void timer_onTimeout(long t, java.io.Serializable data)"));
        // The message-buffer tag is dropped rather than translated, and a WARNING reports it.
        assertFalse(java, java.contains("MessageBuffer"));
        assertTrue(printed, printed.contains("WARNING /W/src/c/PriceImpl.jcs: A message buffer on a control implementation method is no longer supported"));
    }

    @Test
    public void controlInterfaceGetsInterfaceAndTransactionAnnotations() throws IOException {
        // A control interface in a .java file keeps its path; its name, price, equals its package
        // name.
        String printed = StartTest.upgrade(folder.getRoot(), "W/src/price/price.java", "package price;\n"
                + "import com.bea.control.Control;\n"
                + "public interface price extends Control {\n"
                + "    double quote(String item);\n"
                + "    void reset();\n"
                + "    interface Callback { void changed(); }\n"
                + "}\n");
        String java = read("W/src/price/price.java");
        // The TransactionAttributeType import is added right after the existing import.
        assertTrue(java, java.contains("import com.bea.control.Control;\nimport javax.ejb.TransactionAttributeType;\n"));
        assertTrue(java, java.contains("@org.apache.beehive.controls.api.bean.ControlInterface\npublic interface price"));
        // Splitting on the annotation gives one more piece than there are matches, so minus one
        // counts them: quote and reset each get REQUIRED, which makes 2.
        assertEquals(java, 2, java.split("@javax.ejb.TransactionAttribute\\(TransactionAttributeType.REQUIRED\\)\n").length - 1);
        assertTrue(java, java.contains("@org.apache.beehive.controls.api.events.EventSet(unicast = true)\n    interface Callback"));
        // The name clash is an ERROR, yet the file is still rewritten in place and no RENAME line
        // appears.
        assertTrue(printed, printed.contains("ERROR /W/src/price/price.java: Control price has the same name as its package"));
        assertFalse(printed, printed.contains("RENAME"));
    }
}
