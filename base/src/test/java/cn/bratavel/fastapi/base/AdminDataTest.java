/*
 * Exercises the system-administration endpoints over HTTP as the sadmin account and checks both
 * the JSON replies and the database rows through JdbcTemplate. Every name a test creates ends with
 * a fresh base-36 suffix, and new ids are found by querying those names. Cleanup runs in two
 * steps: delete sets is_delete to 1 and clears link rows, then remove drops the rows entirely.
 * Settings shared by the whole application are written back in finally blocks.
 */
package cn.bratavel.fastapi.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.annotation.Resource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.jdbc.core.JdbcTemplate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import cn.bratavel.fastapi.base.sys.service.SysDepartmentService;
import cn.bratavel.fastapi.util.BaseUtil;
import cn.bratavel.fastapi.util.service.CacheService;

/**
 * 用户，角色、部门、职位和关联表，系统参数，权限；逻辑删除与物理删除
 */
@ExtendWith(OutputCaptureExtension.class)
public class AdminDataTest extends ApiTest {

    /**
     * Reads tables directly so the tests can check stored values the endpoints do not return, such
     * as password hashes and delete flags.
     */
    @Resource
    JdbcTemplate jdbc;
    @Resource
    CacheService cacheService;
    @Resource
    SysDepartmentService sysDepartmentService;

    /**
     * Token of the sadmin login, fetched again before every test.
     */
    String sadmin;
    String s;

    @BeforeEach
    void setUp() throws Exception {
        sadmin = login("sadmin");
        // Nanoseconds modulo 10^11, written in base 36, give a tag of at most eight characters,
        // since 10^11 - 1 is still below 36^8. Repeated runs are therefore unlikely to meet rows
        // left by earlier ones.
        s = Long.toString(System.nanoTime() % 100000000000L, 36);
    }

    /**
     * Posts as sadmin and fails the test unless the reply code is 200, putting the path and the
     * whole reply into the failure message.
     */
    JSONObject ok(String path, String... params) throws Exception {
        JSONObject r = post(path, sadmin, params);
        assertEquals(200, r.getIntValue("code"), path + " " + r.toJSONString());
        return r;
    }

    /** 未逻辑删除的行的id */
    String id(String table, String column, String value) {
        // Table and column are pasted into the SQL and only the value is bound. queryForObject
        // throws when no live row or more than one matches, so a test fails at once if an add did
        // not create exactly one row.
        return jdbc.queryForObject("select id from " + table + " where " + column + " = ? and is_delete = 0", String.class, value);
    }

    /**
     * Returns null once the row is physically gone and its flag otherwise, so tests can tell a
     * logical delete (1) from a remove (null).
     */
    Integer deleteFlag(String table, String id) {
        List<Integer> l = jdbc.queryForList("select is_delete from " + table + " where id = ?", Integer.class, id);
        return l.isEmpty() ? null : l.get(0);
    }

    /**
     * Counts a user's live link rows; count(*) always yields one row, so this never returns null.
     */
    int links(String table, String userId) {
        return jdbc.queryForObject("select count(*) from " + table + " where user_id = ? and is_delete = 0", Integer.class, userId);
    }

    /**
     * Takes a user through add, duplicate add, list, update, self-service password and profile
     * changes, the two refusals of delete, logical delete and removal.
     */
    @Test
    public void users(CapturedOutput output) throws Exception {
        ok("/sys/sys-role/add", "roleName", "r1" + s);
        ok("/sys/sys-role/add", "roleName", "r2" + s);
        String r1 = id("sys_role", "role_name", "r1" + s), r2 = id("sys_role", "role_name", "r2" + s);
        ok("/sys/sys-department/add", "deptName", "d" + s, "rank", "1");
        String d = id("sys_department", "dept_name", "d" + s);
        ok("/sys/sys-position/add", "positionName", "p" + s, "deptId", d, "rank", "1");
        String p = id("sys_position", "position_name", "p" + s);
        // The first user is linked to two roles, one department and one position; the
        // comma-separated ids go in as single form fields.
        String[] user = { "loginAccount", "u" + s, "loginPassword", "pw1", "userName", "U" + s, "isActive", "1", "userSex", "1",
                "roleId", r1 + "," + r2, "deptId", d, "positionId", p };
        ok("/sys/sys-user/add", user);
        ok("/sys/sys-user/add", "loginAccount", "v" + s, "loginPassword", "pw1", "userName", "V" + s, "isActive", "0", "userSex", "2");
        // Sending the same form again must be refused, because the login account already exists.
        assertEquals("账号[u" + s + "]已经存在，不能重复添加", post("/sys/sys-user/add", sadmin, user).getString("message"));
        String u = id("sys_user", "login_account", "u" + s), v = id("sys_user", "login_account", "v" + s);
        // The stored password is expected to equal encrypt16MD5 of the new row's id followed by
        // the plain password (the id, then pw1), not a hash of the password alone.
        assertEquals(BaseUtil.encrypt16MD5(u + "pw1"), jdbc.queryForObject("select login_password from sys_user where id = ?", String.class, u));

        // Both users' names contain the suffix, so the name filter, which matches part of the
        // name, returns exactly these two.
        JSONArray rows = ok("/sys/sys-user/list", "userName", s).getJSONObject("object").getJSONArray("records");
        assertEquals(2, rows.size());
        // Row order is not fixed here, so the disabled user is picked out by id.
        JSONObject v1 = rows.getJSONObject(0).getString("id").equals(v) ? rows.getJSONObject(0) : rows.getJSONObject(1);
        // Flags come back with display labels: isActive 0 as 禁用 and userSex 2 as 女.
        assertEquals("禁用", v1.getString("activeStatus"));
        assertEquals("女", v1.getString("userSexStatus"));
        // The list leaves out the sadmin account even when filtered by its own login.
        assertEquals(0, ok("/sys/sys-user/list", "loginAccount", "sadmin").getJSONObject("object").getJSONArray("records").size());
        assertEquals(2, ok("/sys/sys-user/getOne", "id", u).getJSONObject("object").getJSONArray("roleId").size());

        // The update leaves out positionId. The next getOne shows the roles cut to r2 and no
        // positions left, so update rebuilds the link rows from the form, and a missing list
        // clears them.
        ok("/sys/sys-user/update", "id", u, "userName", "U" + s, "isActive", "1", "userSex", "1", "roleId", r2, "deptId", d);
        JSONObject one = ok("/sys/sys-user/getOne", "id", u).getJSONObject("object");
        assertEquals(1, one.getJSONArray("roleId").size());
        assertEquals(r2, one.getJSONArray("roleId").getString(0));
        assertEquals(0, one.getJSONArray("positionId").size());

        String ut = login("u" + s);
        JSONObject info = post("/sys/sys-user/getPersonInfo", ut).getJSONObject("object");
        // Person info resolves link ids to names and shows only the role and department kept by
        // the update.
        assertEquals("[\"r2" + s + "\"]", info.getJSONArray("roleNames").toJSONString());
        assertEquals("[\"d" + s + "\"]", info.getJSONArray("deptNames").toJSONString());
        // Resets both users' passwords in one call. The value is then checked as hidden in the
        // captured console output and as hashed with each user's own id.
        ok("/sys/sys-user/updateUserPwd", "defpasswd", "pw9", "userIds", u + "," + v);
        assertTrue(output.getOut().contains("defpasswd=******") && !output.getOut().contains("defpasswd=pw9"), "日志中的密码");
        assertEquals(BaseUtil.encrypt16MD5(v + "pw9"), jdbc.queryForObject("select login_password from sys_user where id = ?", String.class, v));
        // Self-service change rejects a wrong current password and then a mismatched repeat; the
        // third call, with both right, stores the hash of the new password.
        assertEquals("当前密码错误", post("/sys/sys-user/updatePersonPwd", ut, "oldPassword", "bad", "password", "n", "repassword", "n").getString("message"));
        assertEquals("两次输入的密码不一致", post("/sys/sys-user/updatePersonPwd", ut, "oldPassword", "pw9", "password", "n", "repassword", "m").getString("message"));
        assertEquals(200, post("/sys/sys-user/updatePersonPwd", ut, "oldPassword", "pw9", "password", "n2", "repassword", "n2").getIntValue("code"));
        assertEquals(BaseUtil.encrypt16MD5(u + "n2"), jdbc.queryForObject("select login_password from sys_user where id = ?", String.class, u));
        // A user may edit their own profile, and the new name reaches the table.
        assertEquals(200, post("/sys/sys-user/updatePersonInfo", ut, "id", u, "userName", "W" + s, "isActive", "1", "userSex", "1").getIntValue("code"));
        assertEquals("W" + s, jdbc.queryForObject("select user_name from sys_user where id = ?", String.class, u));

        assertEquals("不能删除超级管理员", post("/sys/sys-user/delete", sadmin, "id", u + ",1000000000000000000").getString("message"));
        // A user cannot delete their own account, although sadmin deletes the same id in the next
        // call.
        assertEquals("当前用户不能删除自己", post("/sys/sys-user/delete", ut, "id", u).getString("message"));
        ok("/sys/sys-user/delete", "id", u + "," + v);
        assertEquals(1, deleteFlag("sys_user", u));
        // Logical delete flags the user and also clears its role and department links.
        assertEquals(0, links("sys_user_role", u) + links("sys_user_department", u));
        assertEquals(0, ok("/sys/sys-user/list", "userName", s).getJSONObject("object").getJSONArray("records").size());
        // Physical removal works on rows already flagged as deleted, and afterwards no row is
        // left.
        ok("/sys/sys-user/remove", "id", u + "," + v);
        assertEquals(null, deleteFlag("sys_user", u));
        ok("/sys/sys-role/remove", "id", r1 + "," + r2);
        ok("/sys/sys-position/remove", "id", p);
        ok("/sys/sys-department/remove", "id", d);
    }

    /**
     * Covers role CRUD, the selection list of a user's roles, and how system, role and user
     * permission codes combine into the menu a user receives.
     */
    @Test
    public void rolesAndAuthority() throws Exception {
        ok("/sys/sys-role/add", "roleName", "ra" + s, "roleDesc", "x");
        ok("/sys/sys-role/add", "roleName", "rb" + s);
        String ra = id("sys_role", "role_name", "ra" + s), rb = id("sys_role", "role_name", "rb" + s);
        assertEquals(2, ok("/sys/sys-role/list", "roleName", s).getJSONObject("object").getJSONArray("records").size());
        ok("/sys/sys-role/update", "id", ra, "roleName", "ra" + s, "roleDesc", "y");
        assertEquals("y", ok("/sys/sys-role/getOne", "id", ra).getJSONObject("object").getString("roleDesc"));
        ok("/sys/sys-user/add", "loginAccount", "a" + s, "loginPassword", "p", "userName", "A", "isActive", "1", "userSex", "0", "roleId", ra);
        String u = id("sys_user", "login_account", "a" + s);
        JSONArray select = ok("/sys/sys-role/userRoleList", "userId", u).getJSONArray("object");
        for (int i = 0; i < select.size(); i++) {
            JSONObject o = select.getJSONObject(i);
            // Every entry of the role select list is marked selected exactly when it is the role
            // the user was created with.
            assertEquals(o.getString("value").equals(ra), "selected".equals(o.getString("selected")));
        }

        String admin = login("admin");
        // The admin account is refused with code 300, while sadmin succeeds with the next call.
        assertEquals(300, post("/sys/sys-param/setSysAuth", admin, "maxCode", "28", "authCode", "1").getIntValue("code"));
        // Everything after the system code changes sits in try, so the finally block writes it
        // again even when an assertion fails.
        try {
            ok("/sys/sys-param/setSysAuth", "maxCode", "28", "authCode", "1,2,3,4,8,25,26");
            // Each listed code n turns on character n, counting from 1, of a maxCode-long string.
            // Codes 1 to 4 give 1111, code 8 gives the 1 at position 8, and codes 25 and 26 give
            // the pair before the two trailing zeros.
            assertEquals("1111000100000000000000001100", ok("/sys/sys-param/getSysAuth").getString("object"));
            assertEquals(9, ok("/sys/sys-menu/getMeunFunc").getJSONObject("object").getJSONArray("result").size());
            ok("/sys/sys-role/setRoleAuth", "id", ra, "authCode", "2,3,4");
            ok("/sys/sys-user/setUserAuth", "id", u, "authCode", "25,26,27");
            assertEquals("0111000000000000000000000000", ok("/sys/sys-role/getRoleAuth", "id", ra).getJSONObject("object").getString("authCode"));
            // The user's reply holds the codes set on the user, 25 to 27, together with the codes
            // of the user's role, 2 to 4.
            assertEquals("0111000000000000000000001110", ok("/sys/sys-user/getUserAuth", "id", u).getJSONObject("object").getString("authCode"));
            // 用户自己的码与角色的码合并，再受系统码限制：2>3>4 与 25>26（27不在系统码中）
            String ut = login("a" + s);
            JSONObject info = post("/sys/sys-user/getUserInfo", ut);
            // getUserInfo answers with text that AES-decrypts using encrypt16MD5 of the caller's
            // own token as the key; inside, serverRouter is the tree of menu entries the user may
            // open.
            JSONArray router = JSONObject.parseObject(BaseUtil.decryptAES(info.getString("object"), BaseUtil.encrypt16MD5(ut))).getJSONArray("serverRouter");
            assertEquals(2, router.size());
            assertEquals("2", router.getJSONObject(0).getString("code"));
            JSONObject users = router.getJSONObject(0).getJSONArray("children").getJSONObject(0);
            assertEquals("3", users.getString("code"));
            assertEquals(1, router.getJSONObject(0).getJSONArray("children").size());
            assertEquals("4", users.getJSONArray("children").getJSONObject(0).getString("code"));
            assertEquals(1, router.getJSONObject(1).getJSONArray("children").size());
            // 用户看不到一级功能2的第一个二级功能3时，可见的第一行带上行数与children
            ok("/sys/sys-role/setRoleAuth", "id", ra, "authCode", "2,8");
            // The request is sent as the user rather than sadmin, and each row of the reply here
            // carries m1, m2 and c.
            JSONArray rows = post("/sys/sys-role/getRoleAuth", ut, "id", ra).getJSONObject("object").getJSONArray("result");
            assertEquals(2, rows.size());
            assertEquals("8", rows.getJSONObject(0).getJSONObject("m2").getString("code"));
            assertEquals(1, rows.getJSONObject(0).getIntValue("c"));
            assertTrue(rows.getJSONObject(0).getJSONObject("m1").containsKey("children"));
            assertEquals(1, rows.getJSONObject(1).getIntValue("c"));
        } finally {
            // Writes a system code of maxCode 1 with only code 1 set, whether or not the block
            // above passed.
            ok("/sys/sys-param/setSysAuth", "maxCode", "1", "authCode", "1");
        }
        // Deleting the list of roles flags each one, and both then vanish from the list.
        ok("/sys/sys-role/delete", "id", ra + "," + rb);
        assertEquals(1, deleteFlag("sys_role", rb));
        assertEquals(0, ok("/sys/sys-role/list", "roleName", s).getJSONObject("object").getJSONArray("records").size());
        ok("/sys/sys-role/remove", "id", ra + "," + rb);
        assertEquals(null, deleteFlag("sys_role", rb));
        ok("/sys/sys-user/remove", "id", u);
    }

    /** 在部门树中找标签为label的节点 */
    static JSONObject find(JSONArray tree, String label) {
        // Searches depth-first through children, matching either label or name, so it works on
        // both kinds of tree the endpoints return; a node without children ends the recursion
        // through the null check.
        for (int i = 0; tree != null && i < tree.size(); i++) {
            JSONObject n = tree.getJSONObject(i);
            JSONObject f = label.equals(n.getString("label")) || label.equals(n.getString("name")) ? n : find(n.getJSONArray("children"), label);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /**
     * Builds a three-level department chain A > B > C and checks the tree, the parent ids and the
     * path text. It then covers positions in a department and what deleting a position or a
     * department does to related rows.
     */
    @Test
    public void departmentsAndPositions() throws Exception {
        ok("/sys/sys-department/add", "deptName", "A" + s, "rank", "1");
        String a = id("sys_department", "dept_name", "A" + s);
        ok("/sys/sys-department/add", "deptName", "B" + s, "rank", "1", "parentDeptId", a);
        String b = id("sys_department", "dept_name", "B" + s);
        ok("/sys/sys-department/add", "deptName", "C" + s, "rank", "1", "parentDeptId", b);
        String c = id("sys_department", "dept_name", "C" + s);
        JSONObject treeA = find(ok("/sys/sys-department/list").getJSONArray("object"), "A" + s);
        // C must sit two levels below A, as the first child of A's first child.
        assertEquals("C" + s, treeA.getJSONArray("children").getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("label"));
        assertEquals(b, find(ok("/sys/sys-department/deptTree").getJSONArray("object"), "C" + s).getString("pid"));
        // The link text joins the ancestor names from the root down with " > ".
        assertEquals("[\"A" + s + " > B" + s + " > C" + s + "\"]", ok("/sys/sys-department/getDeptLink", "id", c).getJSONArray("object").toJSONString());
        ok("/sys/sys-department/update", "id", c, "deptName", "C" + s, "rank", "2", "parentDeptId", b);
        assertEquals(2, ok("/sys/sys-department/getOne", "id", c).getJSONObject("object").getIntValue("rank"));
        // An id that matches no live department gives code 200 with a null object; the test
        // expects id 1 to be such an id.
        assertEquals(null, ok("/sys/sys-department/getOne", "id", "1").get("object"));

        ok("/sys/sys-position/add", "positionName", "P1" + s, "deptId", c, "rank", "2");
        ok("/sys/sys-position/add", "positionName", "P2" + s, "deptId", c, "rank", "1");
        String p1 = id("sys_position", "position_name", "P1" + s), p2 = id("sys_position", "position_name", "P2" + s);
        JSONArray positions = ok("/sys/sys-position/list", "deptId", c).getJSONObject("object").getJSONArray("records");
        assertEquals(2, positions.size());
        // Position list rows carry the name of their department.
        assertEquals("C" + s, positions.getJSONObject(0).getString("deptName"));
        JSONArray all = ok("/sys/sys-position/allList", "deptId", c).getJSONArray("object");
        // P2 comes first in allList; it has rank 1 against P1's 2 and was added second.
        assertEquals("P2" + s, all.getJSONObject(0).getString("positionName"));
        ok("/sys/sys-position/update", "id", p1, "positionName", "P3" + s, "deptId", c, "rank", "3");
        assertEquals("P3" + s, ok("/sys/sys-position/getOne", "id", p1).getJSONObject("object").getString("positionName"));

        ok("/sys/sys-user/add", "loginAccount", "q" + s, "loginPassword", "p", "userName", "Q", "isActive", "1", "userSex", "0", "positionId", p1);
        String u = id("sys_user", "login_account", "q" + s);
        // Deleting a position also clears the user links to it.
        ok("/sys/sys-position/delete", "id", p1);
        assertEquals(1, deleteFlag("sys_position", p1));
        assertEquals(0, links("sys_user_position", u));
        // Logically deleting department C also flags P2, the position still under it, and C leaves
        // the department tree.
        ok("/sys/sys-department/delete", "id", c);
        assertEquals(1, deleteFlag("sys_position", p2));
        assertEquals(null, find(ok("/sys/sys-department/list").getJSONArray("object"), "C" + s));
        // Remove also drops A and B, which were never logically deleted.
        ok("/sys/sys-department/remove", "id", a + "," + b + "," + c);
        ok("/sys/sys-position/remove", "id", p1 + "," + p2);
        assertEquals(null, deleteFlag("sys_department", c));
        assertEquals(null, deleteFlag("sys_position", p1));
        ok("/sys/sys-user/remove", "id", u);
    }

    /** 在树的根节点中找标签（或名称）为label的节点 */
    static boolean isRoot(JSONArray tree, String label) {
        // Checks only top-level nodes, unlike find, so a true result proves the node was lifted to
        // the root.
        return tree.toJavaList(JSONObject.class).stream().anyMatch(n -> label.equals(n.getString("label")) || label.equals(n.getString("name")));
    }

    /**
     * A department whose parent was logically deleted must appear as a root in both endpoint trees
     * and in the service tree, and its link text must hold only its own name.
     */
    @Test
    public void departmentWithDeletedParent() throws Exception {
        ok("/sys/sys-department/add", "deptName", "H" + s, "rank", "1");
        String h = id("sys_department", "dept_name", "H" + s);
        ok("/sys/sys-department/add", "deptName", "O" + s, "rank", "1", "parentDeptId", h);
        String o = id("sys_department", "dept_name", "O" + s);
        ok("/sys/sys-department/delete", "id", h);
        assertTrue(isRoot(ok("/sys/sys-department/list").getJSONArray("object"), "O" + s));
        assertTrue(isRoot(ok("/sys/sys-department/deptTree").getJSONArray("object"), "O" + s));
        // Calls the service directly with a null argument and converts the result to JSON so
        // isRoot can read it.
        assertTrue(isRoot((JSONArray) JSON.toJSON(sysDepartmentService.deptTree(null)), "O" + s));
        assertEquals("[\"O" + s + "\"]", ok("/sys/sys-department/getDeptLink", "id", o).getJSONArray("object").toJSONString());
        ok("/sys/sys-department/remove", "id", h + "," + o);
    }

    @Test
    public void linkTables() throws Exception {
        // Each pair gives the URL segment of a link table and the form field for its other id.
        // Replacing dashes with underscores gives the table name, so sys-user-role becomes
        // sys_user_role.
        String[][] tables = { { "sys-user-role", "roleId" }, { "sys-user-department", "deptId" }, { "sys-user-position", "positionId" } };
        for (String[] t : tables) {
            String path = "/sys/" + t[0] + "/";
            String table = t[0].replace('-', '_');
            // A nanosecond timestamp serves as a user id unlikely to match other rows, and the
            // link endpoints accept it; 11, 12 and 13 are likewise plain values for the other id.
            String userId = String.valueOf(System.nanoTime());
            ok(path + "add", "userId", userId, t[1], "11");
            ok(path + "add", "userId", userId, t[1], "12");
            List<String> ids = jdbc.queryForList("select id from " + table + " where user_id = ? order by id", String.class, userId);
            assertEquals(2, ids.size());
            // The two new rows are expected within the first page of two.
            JSONArray records = ok(path + "list", "pageSize", "2").getJSONObject("object").getJSONArray("records");
            assertTrue(records.toJSONString().contains(userId), table);
            ok(path + "update", "id", ids.get(0), "userId", userId, t[1], "13");
            assertEquals("13", ok(path + "getOne", "id", ids.get(0)).getJSONObject("object").getString(t[1]));
            assertEquals(null, ok(path + "getOne", "id", "1").get("object"));
            // Delete takes both ids at once and flags each, leaving no live link for the user.
            ok(path + "delete", "id", ids.get(0) + "," + ids.get(1));
            assertEquals(0, links(table, userId));
            assertEquals(1, deleteFlag(table, ids.get(1)));
            ok(path + "remove", "id", ids.get(0) + "," + ids.get(1));
            assertEquals(null, deleteFlag(table, ids.get(1)));
        }
    }

    /**
     * Covers parameter CRUD, which keys the list hides, the cache write on update, and the refusal
     * of a batch that includes SYSTEM_WHITE_IP.
     */
    @Test
    public void parameters() throws Exception {
        ok("/sys/sys-param/add", "paramKey", "K1" + s, "paramValue", "v1", "isActive", "1");
        ok("/sys/sys-param/add", "paramKey", "K2" + s, "paramValue", "v2", "isActive", "1");
        String k1 = id("sys_param", "param_key", "K1" + s), k2 = id("sys_param", "param_key", "K2" + s);
        assertEquals(2, ok("/sys/sys-param/list", "paramKey", s).getJSONObject("object").getJSONArray("records").size());
        String list = ok("/sys/sys-param/list", "pageSize", "100").toJSONString();
        // The list shows SYSTEM_WHITE_IP but leaves SYSTEM_INIT_KEY out.
        assertTrue(list.contains("SYSTEM_WHITE_IP"));
        assertFalse(list.contains("SYSTEM_INIT_KEY"));
        ok("/sys/sys-param/update", "id", k1, "paramKey", "K1" + s, "paramValue", "v3", "isActive", "1");
        assertEquals("v3", ok("/sys/sys-param/getOne", "id", k1).getJSONObject("object").getString("paramValue"));
        assertEquals("v3", ok("/sys/sys-param/getByKey", "paramKey", "K1" + s).getJSONObject("object").getString("paramValue"));
        // Updating a parameter also stores its new value in the cache under the parameter key; the
        // finally block writes 1 back, whatever the assertion found.
        ok("/sys/sys-param/update", "id", id("sys_param", "param_key", "WEB_SYSTEM_LOGIN_TYPE"), "paramKey", "WEB_SYSTEM_LOGIN_TYPE", "paramValue", "2", "isActive", "1");
        try {
            assertEquals("2", cacheService.get("WEB_SYSTEM_LOGIN_TYPE"));
        } finally {
            ok("/sys/sys-param/update", "id", id("sys_param", "param_key", "WEB_SYSTEM_LOGIN_TYPE"), "paramKey", "WEB_SYSTEM_LOGIN_TYPE", "paramValue", "1", "isActive", "1");
        }
        String white = id("sys_param", "param_key", "SYSTEM_WHITE_IP");
        // The batch that includes SYSTEM_WHITE_IP gets code 300, and k1 keeps flag 0, so k1 in the
        // same batch was not deleted either.
        assertEquals(300, post("/sys/sys-param/delete", sadmin, "id", k1 + "," + white).getIntValue("code"));
        assertEquals(0, deleteFlag("sys_param", k1));
        ok("/sys/sys-param/delete", "id", k1 + "," + k2);
        assertEquals(0, ok("/sys/sys-param/list", "paramKey", s).getJSONObject("object").getJSONArray("records").size());
        ok("/sys/sys-param/remove", "id", k1 + "," + k2);
        assertEquals(null, deleteFlag("sys_param", k1));
    }
}
