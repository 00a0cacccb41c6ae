/*
 * Exposes the system-user HTTP endpoints: list, add, edit and delete users, read and update one's
 * own profile, change or reset passwords, log in by account and password or by WeChat QR code,
 * bind WeChat, log out, and read or set per-user authority codes. Password login depends on call
 * order: createValidateCodeImg issues a token t and caches the captcha text under t+"_c", then
 * doLogin consumes it and stores a User in sessionService under a new UUID token. getQrCodeInfo
 * issues a time-stamped state that doWxLogin accepts for five minutes. Responses that carry user
 * data are AES-encrypted with an MD5 key built from values the client already holds. Authority
 * codes are bit strings with a leading sentinel 1, stored in base 36.
 */
package cn.bratavel.fastapi.base.sys.controller;

import cn.bratavel.fastapi.base.controller.BaseController;
import cn.bratavel.fastapi.base.object.BaseConstant;
import cn.bratavel.fastapi.base.object.User;
import cn.bratavel.fastapi.base.sys.entity.SysDepartment;
import cn.bratavel.fastapi.base.sys.entity.SysPosition;
import cn.bratavel.fastapi.base.sys.entity.SysRole;
import cn.bratavel.fastapi.base.sys.entity.SysUser;
import cn.bratavel.fastapi.base.sys.fo.SysUserFO;
import cn.bratavel.fastapi.base.sys.service.SysDepartmentService;
import cn.bratavel.fastapi.base.sys.service.SysPositionService;
import cn.bratavel.fastapi.base.sys.service.SysRoleService;
import cn.bratavel.fastapi.base.sys.service.SysUserRoleService;
import cn.bratavel.fastapi.base.sys.service.SysUserService;
import cn.bratavel.fastapi.base.sys.vo.SysUserVO;
import cn.bratavel.fastapi.config.FastApiConfig;
import cn.bratavel.fastapi.dao.config.Where;
import cn.bratavel.fastapi.dao.entity.PageBean;
import cn.bratavel.fastapi.object.FastApiException;
import cn.bratavel.fastapi.object.RetMsg;
import cn.bratavel.fastapi.util.BaseUtil;
import cn.bratavel.fastapi.util.service.CacheService;
import cn.bratavel.fastapi.util.service.SessionService;
import cn.bratavel.fastapi.util.service.ShortCacheService;
import cn.bratavel.fastapi.wechat.WxOpenApiService;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.google.code.kaptcha.Producer;
import com.google.common.collect.Lists;
import com.google.common.io.BaseEncoding;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jodd.util.StringUtil;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

/**
 * <p>
 * 系统用户 前端控制器
 * </p>
 *
 */
@Api(tags = "系统用户-接口")
@RestController
@RequestMapping("/sys/sys-user")
public class SysUserController extends BaseController {

    /**
     * Backs every user-table read and write here, through both its own service methods and the
     * generic getOne/getById/list/updateById calls.
     */
    @Resource
    private SysUserService thisService;
    /**
     * Generates the captcha text and image for createValidateCodeImg.
     */
    @Resource
    private Producer kaptchaProducer;
    @Resource
    private FastApiConfig fastapiConfig;
    @Resource
    private SysUserRoleService sysUserRoleService;
    @Resource
    private SysRoleService sysRoleService;
    /**
     * Maps login tokens to User objects; doLogin and doWxLogin write entries and doLogout removes
     * them.
     */
    @Resource
    private SessionService sessionService;
    /**
     * Holds the system-wide authority code under the key SYSTEM_AUTH_CODE, read by setUserAuth.
     */
    @Resource
    private CacheService cacheService;
    /**
     * Holds captcha text under t+"_c" between createValidateCodeImg and doLogin.
     */
    @Resource
    private ShortCacheService shortCacheService;
    @Resource
    private SysDepartmentService sysDepartmentService;
    @Resource
    private SysPositionService sysPositionService;
    @Resource
    private WxOpenApiService wxOpenApiService;

    @ApiOperation(value = "系统用户-分页列表")
    @RequestMapping(value = "/list", method = RequestMethod.POST)
    @ApiImplicitParams({
            @ApiImplicitParam(name = "loginAccount", value = "登录账号", required = false, paramType = "query"),
            @ApiImplicitParam(name = "userName", value = "姓名", required = false, paramType = "query"),
            @ApiImplicitParam(name = "userSex", value = "性别", required = false, paramType = "query"),
            @ApiImplicitParam(name = "isActive", value = "状态", required = false, paramType = "query"),
    })
    public RetMsg<IPage<SysUserVO>> list(HttpServletRequest request, HttpServletResponse response , PageBean pageBean, @ApiIgnore SysUserFO fo) throws Exception {
        // pageBean carries the paging values and fo the optional filters; the service result is
        // cast to a page of view objects.
        IPage<SysUserVO> list = (IPage<SysUserVO>) this.thisService.list(pageBean, fo);
        return RetMsg.success(list);
    }

    @ApiOperation(value = "系统用户-新增")
    @RequestMapping(value = "/add", method = RequestMethod.POST)
    @ApiImplicitParams({
            @ApiImplicitParam(name = "loginAccount", value = "登录账号", required = true, paramType = "query", maxLen = 20),
            @ApiImplicitParam(name = "loginPassword", value = "登录密码", required = true, paramType = "query"),
            @ApiImplicitParam(name = "userName", value = "姓名", required = true, paramType = "query", maxLen = 30),
            @ApiImplicitParam(name = "isActive", value = "是否启用", required = true, paramType = "query"),
            @ApiImplicitParam(name = "userSex", value = "性别：0-不详，1-男，2-女", required = true, paramType = "query"),
            @ApiImplicitParam(name = "userMail", value = "电子邮箱", required = false, paramType = "query", maxLen = 30),
            @ApiImplicitParam(name = "phoneNumber", value = "手机号码", required = false, paramType = "query", maxLen = 15),
            @ApiImplicitParam(name = "position", value = "职务", required = false, paramType = "query", maxLen = 20),
            @ApiImplicitParam(name = "remarks", value = "其他备注", required = false, paramType = "query", maxLen = 50),
            @ApiImplicitParam(name = "roleId", value = "角色ID，逗号分割", required = false, paramType = "query"),
            @ApiImplicitParam(name = "deptId", value = "部门ID，逗号分割", required = false, paramType = "query"),
            @ApiImplicitParam(name = "positionId", value = "职位ID，逗号分割", required = false, paramType = "query"),
    })
    public RetMsg<Object> add(HttpServletRequest request, HttpServletResponse response, @ApiIgnore SysUserFO fo) throws Exception {
        // The service builds the RetMsg itself, so validation failures come back in its result
        // rather than from this controller.
        return this.thisService.add(fo);
    }

    @ApiOperation(value = "系统用户-根据ID获取对象")
    @RequestMapping(value = "/getOne", method = RequestMethod.POST)
    @ApiImplicitParams({
            @ApiImplicitParam(name = "id", value = "主键ID", required = true, paramType = "query")
    })
    public RetMsg<Object> getOne(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Long.parseLong throws NumberFormatException when id is missing or not numeric.
        SysUserVO vo = this.thisService.getOne(Long.parseLong(request.getParameter("id")));
        return RetMsg.success(vo);
    }

    @ApiOperation(value = "系统用户-获取个人信息")
    @RequestMapping(value = "/getPersonInfo", method = RequestMethod.POST)
    public RetMsg<Object> getPersonInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The user is the one bound to the request's login, not any id the client sends.
        SysUserVO vo = this.thisService.getOne(getCurrentId(request));
        List<String> roleNames = Lists.newArrayList();
        List<String> deptNames = Lists.newArrayList();
        List<String> positionNames = Lists.newArrayList();
        // Each name lookup runs only when its id list is non-empty, so no IN query is built from
        // an empty list; when it is skipped, the names stay an empty list.
        if(vo.getRoleId().size() > 0){
            roleNames = sysRoleService.list(new Where<SysRole>().in("id", vo.getRoleId()).select("role_name")).stream().map(item -> item.getRoleName()).collect(Collectors.toList());
        }
        if(vo.getDeptId().size() > 0){
            deptNames = sysDepartmentService.list(new Where<SysDepartment>().in("id", vo.getDeptId()).select("dept_name")).stream().map(item -> item.getDeptName()).collect(Collectors.toList());
        }
        if(vo.getPositionId().size() > 0){
            positionNames = sysPositionService.list(new Where<SysPosition>().in("id", vo.getPositionId()).select("position_name")).stream().map(item -> item.getPositionName()).collect(Collectors.toList());
        }
        vo.setRoleNames(roleNames);
        vo.setDeptNames(deptNames);
        vo.setPositionNames(positionNames);
        // WeChat details are read only when an openId is bound; isBindWx is set to "1" and the
        // nickname comes from the stored wxInfo JSON.
        if(StringUtils.isNotEmpty(vo.getOpenId())){
            vo.setIsBindWx("1");
            JSONObject uinfo = JSONObject.parseObject(vo.getWxInfo());
            if(StringUtils.isNotEmpty(uinfo.getString("nickname"))){
                vo.setWxNickName(uinfo.getString("nickname"));
            }
        }
        // Cleared after use so the response never carries the password hash, openId, access token
        // or raw WeChat profile.
        vo.setOpenId(null);
        vo.setLoginPassword(null);
        vo.setAccessToken(null);
        vo.setWxInfo(null);
        return RetMsg.success(vo);
    }

    @ApiOperation(value = "系统用户-修改个人信息")
    @RequestMapping(value = "/updatePersonInfo", method = RequestMethod.POST)
    @ApiImplicitParams({
            @ApiImplicitParam(name = "id", value = "主键ID", required = true, paramType = "query"),
            @ApiImplicitParam(name = "userName", value = "姓名", required = true, paramType = "query", maxLen = 30),
            @ApiImplicitParam(name = "userSex", value = "性别：0-不详，1-男，2-女", required = true, paramType = "query"),
            @ApiImplicitParam(name = "userMail", value = "电子邮箱", required = false, paramType = "query", maxLen = 30),
            @ApiImplicitParam(name = "phoneNumber", value = "手机号码", required = false, paramType = "query", maxLen = 15),
            @ApiImplicitParam(name = "position", value = "职务", required = false, paramType = "query", maxLen = 20),
            @ApiImplicitParam(name = "remarks", value = "其他备注", required = false, paramType = "query", maxLen = 50),
    })
    public RetMsg<Object> updatePersonInfo(HttpServletRequest request, HttpServletResponse response, @ApiIgnore SysUserFO fo) throws Exception {
        // Nulled so no account value from the request reaches the profile update.
        fo.setLoginAccount(null);
        return this.thisService.updatePersonInfo(fo);
    }

    @ApiOperation(value = "系统用户-修改个人密码")
    @RequestMapping(value = "/updatePersonPwd", method = RequestMethod.POST)
    @ApiImplicitParams({
            @ApiImplicitParam(name = "oldPassword", value = "当前密码", required = true, paramType = "query"),
            @ApiImplicitParam(name = "password", value = "新密码", required = true, paramType = "query"),
            @ApiImplicitParam(name = "repassword", value = "确认新密码", required = false, paramType = "query"),
    })
    public RetMsg<Object> updatePersonPwd(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String oldPassword = request.getParameter("oldPassword");
        String password = request.getParameter("password");
        String repassword = request.getParameter("repassword");
        SysUserVO vo = this.thisService.getOne(getCurrentId(request));
        // Stored passwords are the 16-character MD5 of the user id followed by the plain password;
        // for user 7 and "abc" the hashed input is "7abc".
        if (!BaseUtil.encrypt16MD5(vo.getId().toString() + oldPassword).equals(vo.getLoginPassword())) {
            throw new FastApiException("当前密码错误");
        }
        // A missing repassword makes equals return false, so the mismatch error is raised.
        if(!password.equals(repassword)){
            throw new FastApiException("两次输入的密码不一致");
        }
        // A fresh FO carries only the id and the new plain password, so no other field is touched
        // by this update.
        SysUserFO fo = new SysUserFO();
        fo.setId(vo.getId());
        fo.setLoginPassword(password);
        return this.thisService.updatePersonPwd(fo);
    }

    @ApiOperation(value = "系统用户-重置用户密码密码")
    @RequestMapping(value = "/updateUserPwd", method = RequestMethod.POST)
    @ApiImplicitParams({
            @ApiImplicitParam(name = "defpasswd", value = "默认密码", required = true, paramType = "query"),
            @ApiImplicitParam(name = "userIds", value = "用户id（逗号分割）", required = true, paramType = "query")
    })
    public RetMsg<Object> updateUserPwd(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String defpasswd = request.getParameter("defpasswd");
        // Ids are comma-separated; ids with no matching row are simply absent from userList and
        // skipped.
        List<Long> idList = BaseUtil.strToLongList(request.getParameter("userIds"), ",");
        List<SysUser> userList = this.thisService.list(new Where<SysUser>().in("id", idList));
        for(SysUser sysUser : userList){
            // Each hash salts the same default password with the user's own id, so users sharing a
            // default still get different stored values.
            sysUser.setLoginPassword(BaseUtil.encrypt16MD5(sysUser.getId().toString() + defpasswd));
        }
        // All users are written in one batch after every hash is set.
        this.thisService.updateBatchById(userList);
        return RetMsg.success();
    }

    @ApiOperation(value = "系统用户-修改")
    @RequestMapping(value = "/update", method = RequestMethod.POST)
    @ApiImplicitParams({
            @ApiImplicitParam(name = "id", value = "主键ID", required = true, paramType = "query"),
            @ApiImplicitParam(name = "userName", value = "姓名", required = true, paramType = "query", maxLen = 30),
            @ApiImplicitParam(name = "isActive", value = "是否启用", required = true, paramType = "query"),
            @ApiImplicitParam(name = "userSex", value = "性别：0-不详，1-男，2-女", required = true, paramType = "query"),
            @ApiImplicitParam(name = "userMail", value = "电子邮箱", required = false, paramType = "query", maxLen = 30),
            @ApiImplicitParam(name = "phoneNumber", value = "手机号码", required = false, paramType = "query", maxLen = 15),
            @ApiImplicitParam(name = "position", value = "职务", required = false, paramType = "query", maxLen = 20),
            @ApiImplicitParam(name = "remarks", value = "其他备注", required = false, paramType = "query", maxLen = 50),
            @ApiImplicitParam(name = "roleId", value = "角色ID，逗号分割", required = false, paramType = "query"),
            @ApiImplicitParam(name = "deptId", value = "部门ID，逗号分割", required = false, paramType = "query"),
            @ApiImplicitParam(name = "positionId", value = "职位ID，逗号分割", required = false, paramType = "query"),
    })
    public RetMsg<Object> update(HttpServletRequest request, HttpServletResponse response, @ApiIgnore SysUserFO fo) throws Exception {
        // The service receives the FO unchanged.
        return this.thisService.update(fo);
    }

    @ApiOperation(value = "系统用户-逻辑删除")
    @RequestMapping(value = "/delete", method = RequestMethod.POST)
    @ApiImplicitParams({
            @ApiImplicitParam(name = "id", value = "主键ID(如果多个逗号分割)", required = true, paramType = "query")
    })
    public RetMsg<Object> delete(HttpServletRequest request, HttpServletResponse response) throws Exception {
        List<Long> idList = BaseUtil.strToLongList(request.getParameter("id"), ",");
        // Both checks run on the whole list, so one forbidden id rejects the request before
        // anything is deleted.
        if (idList.contains(BaseConstant.SUPER_ADMIN_ID)) {
            throw new FastApiException("不能删除超级管理员");
        }
        if (idList.contains(getCurrentId(request))) {
            throw new FastApiException("当前用户不能删除自己");
        }
        // The service marks the rows as deleted rather than removing them.
        return this.thisService.delete(idList);
    }

    @ApiOperation(value = "系统用户-物理删除")
    @RequestMapping(value = "/remove", method = RequestMethod.POST)
    @ApiImplicitParams({
            @ApiImplicitParam(name = "id", value = "主键ID(如果多个逗号分割)", required = true, paramType = "query")
    })
    @ApiIgnore
    public RetMsg<Object> remove(HttpServletRequest request, HttpServletResponse response) throws Exception {
        List<Long> idList = BaseUtil.strToLongList(request.getParameter("id"), ",");
        return this.thisService.remove(idList);
    }

    @ApiOperation(value = "系统用户-用户登录")
    @RequestMapping(value = "/doLogin", method = RequestMethod.POST)
    @ApiImplicitParams({
            @ApiImplicitParam(name = "loginAccount", value = "登录账号", required = true, paramType = "query"),
            @ApiImplicitParam(name = "loginPassword", value = "登录密码", required = true, paramType = "query"),
            @ApiImplicitParam(name = "validateCode", value = "验证码", required = true, paramType = "query"),
            @ApiImplicitParam(name = "t", value = "t", required = true, paramType = "query"),
    })
    public RetMsg<Object> doLogin(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Starts as a success result and only gains its payload on the success path; every failure
        // throws instead.
        RetMsg<Object> retMsg = RetMsg.success();
        String loginAccount = request.getParameter("loginAccount");
        String loginPassword = request.getParameter("loginPassword");
        String validateCode = request.getParameter("validateCode");
        String tempToken = request.getParameter("t");
        String realPasswd = null;
        String realLoginAccount = null;
        String realValidateCode = null;
        try {
            // Each encrypted parameter has a two-character prefix that is dropped, then the rest
            // is hex-decoded and AES-decrypted. The account is keyed by the MD5 of the password
            // ciphertext as sent, the password by the MD5 of t, and the captcha by the MD5 of the
            // account ciphertext, so the client must encrypt in that order.
            realLoginAccount = BaseUtil.decryptAES(BaseUtil.hex2str(loginAccount.substring(2)), BaseUtil.encrypt16MD5(loginPassword));
            // In developer mode realPasswd stays null and the captcha is never decrypted.
            if(!fastapiConfig.getIsDeveloper()) {
                realPasswd = BaseUtil.decryptAES(BaseUtil.hex2str(loginPassword.substring(2)), BaseUtil.encrypt16MD5(tempToken));
            }
            if(!fastapiConfig.getIsDeveloper() && fastapiConfig.getIsUseValidateCode()) {
                realValidateCode = BaseUtil.decryptAES(BaseUtil.hex2str(validateCode.substring(2)), BaseUtil.encrypt16MD5(loginAccount));
            }
        }catch(Exception e){
            throw new FastApiException("登录失败：参数异常");
        }
        if(!fastapiConfig.getIsDeveloper() && fastapiConfig.getIsUseValidateCode()) {
            // The entry was cached by createValidateCodeImg; if t was never issued or has expired,
            // the lookup returns null and login fails.
            Object validateObject = shortCacheService.get(tempToken + "_c");
            if (validateObject == null) {
                throw new FastApiException("登录失败：账号或密码错误");
            }
            // The comparison ignores case.
            if (!realValidateCode.toUpperCase().equals(validateObject.toString().toUpperCase())) {
                throw new FastApiException("登录失败：账号或密码错误");
            }
        }
        // Looks the user up by the decrypted account, not the ciphertext.
        SysUser sysUser = this.thisService.getOne(new QueryWrapper<SysUser>().eq("login_account", realLoginAccount));
        if (sysUser != null) {
            // The ANDed condition means the password check is skipped in developer mode.
            if (!BaseUtil.encrypt16MD5(sysUser.getId().toString() + realPasswd).equals(sysUser.getLoginPassword())
                    && !fastapiConfig.getIsDeveloper()) {
                throw new FastApiException("登录失败：账号或密码错误");
            }
            // An inactive account gets the same message as a wrong password.
            if(sysUser.getIsActive() == 0){
                throw new FastApiException("登录失败：账号或密码错误");
            }
            User user = new User();
            user.setId(sysUser.getId());
            user.setAccount(sysUser.getLoginAccount());
            user.setUserName(sysUser.getUserName());
            // The secret is the MD5 of the reversed MD5 of the token, so it can be derived from
            // the token alone.
            String token = BaseUtil.getUUID();
            user.setToken(token);
            user.setSecret(BaseUtil.encrypt16MD5(new StringBuffer(BaseUtil.encrypt16MD5(token)).reverse().toString()));
            // The captcha entry is removed once login succeeds, so the same t cannot be used
            // again.
            shortCacheService.del(tempToken + "_c");
            sessionService.set(token, user);
            String userString = JSONObject.toJSONString(user);
            // The response key is the MD5 of this exact query string, rebuilt from the raw
            // encrypted values in a fixed order; the client must build the identical string to
            // decrypt the user object.
            String paramStr = "loginAccount="+loginAccount+"&loginPassword="+loginPassword+"&validateCode="+validateCode+"&t="+tempToken;
            String paramMd5Key = BaseUtil.encrypt16MD5(paramStr);
            retMsg.setObject(BaseUtil.encryptAES(userString, paramMd5Key));
            retMsg.setMessage("登录成功");
            return retMsg;
        } else {
            throw new FastApiException("登录失败：账号或密码错误");
        }
    }

    @ApiOperation(value = "系统用户-微信扫码登录回调")
    @RequestMapping(value = "/doWxLogin", method = RequestMethod.POST)
    public RetMsg<Object> doWxLogin(HttpServletRequest request, HttpServletResponse response) throws Exception {
        RetMsg<Object> retMsg = RetMsg.success();
        SysUser sysUser = null;
        String code = request.getParameter("code");
        String state = request.getParameter("state");
        // Both the WeChat code and the state are needed; either one empty fails the request before
        // any decryption.
        if(StringUtils.isEmpty(code) || StringUtils.isEmpty(state)){
            throw new FastApiException("登录失败：参数异常");
        }
        // The state is the hex of the issue time, AES-encrypted with a double MD5 of the open app
        // id, as produced by getQrCodeInfo; a bad state throws from decryption here unwrapped.
        String orgnlState = BaseUtil.decryptAES(BaseUtil.hex2str(state), BaseUtil.encrypt16MD5(BaseUtil.encrypt16MD5(fastapiConfig.getOpenAppId())));
        Date begTime = BaseUtil.str2datetime(orgnlState);
        // The window runs five minutes from the issue time; a state issued at 10:00 is accepted
        // until 10:05.
        Date endTime = BaseUtil.getAfter(begTime, "minute", 5);
        if(!BaseUtil.isInPeriod(begTime, endTime, new Date())){
            throw new FastApiException("登录失败：参数异常");
        }
        if(StringUtils.isNotEmpty(code)){
            // The code is exchanged for an access token whose openid selects the user; a null
            // result or empty openid leaves sysUser null and login fails.
            JSONObject tokenObj = wxOpenApiService.getAccessToken(code);
            if(tokenObj != null && StringUtils.isNotEmpty(tokenObj.getString("openid"))){
                sysUser = this.thisService.getOne(new QueryWrapper<SysUser>().eq("open_id", tokenObj.getString("openid")));
            }
        }

        if (sysUser != null) {
            // No password or captcha applies on this path; only the bound openid and the active
            // flag decide.
            if(sysUser.getIsActive() == 0){
                throw new FastApiException("登录失败：账号或密码错误");
            }
            User user = new User();
            user.setId(sysUser.getId());
            user.setAccount(sysUser.getLoginAccount());
            user.setUserName(sysUser.getUserName());
            String token = BaseUtil.getUUID();
            user.setToken(token);
            user.setSecret(BaseUtil.encrypt16MD5(new StringBuffer(BaseUtil.encrypt16MD5(token)).reverse().toString()));
            sessionService.set(token, user);
            String userString = JSONObject.toJSONString(user);
            // Keyed by the MD5 of the callback code, which the client already has.
            String paramMd5Key = BaseUtil.encrypt16MD5(code);
            retMsg.setObject(BaseUtil.encryptAES(userString, paramMd5Key));
            retMsg.setMessage("登录成功");
            return retMsg;
        } else {
            throw new FastApiException("登录失败：账号或密码错误");
        }
    }

    @ApiOperation(value = "系统用户-微信")
    @RequestMapping(value = "/doWxBind", method = RequestMethod.POST)
    public RetMsg<Object> doWxBind(HttpServletRequest request, HttpServletResponse response) throws Exception {
        RetMsg<Object> result = RetMsg.success();
        String code = request.getParameter("code");
        // The bind always targets the logged-in user.
        User user = getCurrentUser(request);
        // An empty code or a token response without openid returns a plain success with no object
        // and changes nothing.
        if(StringUtils.isNotEmpty(code)){
            JSONObject tokenObj = wxOpenApiService.getAccessToken(code);
            if(tokenObj != null && StringUtils.isNotEmpty(tokenObj.getString("openid"))){
                String openId = tokenObj.getString("openid");
                String accessToken = tokenObj.getString("access_token");
                SysUser sysUser = this.thisService.getOne(new QueryWrapper<SysUser>().eq("open_id", openId));
                // An openid bound to another user is rejected with nothing saved; if it is bound
                // to this same user, the bind proceeds and refreshes the token and profile.
                if(sysUser != null && !sysUser.getId().toString().equals(user.getId().toString())){
                    result.setCode(RetMsg.RET_BIZ_ERROR).setMessage("当前微信已经绑定其他用户");
                }else{
                    sysUser = this.thisService.getById(user.getId());
                    sysUser.setOpenId(openId);
                    sysUser.setAccessToken(accessToken);
                    // The full WeChat profile JSON is stored as wxInfo, which getPersonInfo reads
                    // later.
                    JSONObject userInfo = wxOpenApiService.getUserInfo(accessToken, openId);
                    sysUser.setWxInfo(JSONObject.toJSONString(userInfo));
                    // The WeChat avatar is copied only when the user has no icon yet, so an
                    // existing icon is kept.
                    if(StringUtils.isEmpty(sysUser.getUserIcon()) && StringUtils.isNotEmpty(userInfo.getString("headimgurl"))){
                        sysUser.setUserIcon(userInfo.getString("headimgurl"));
                    }
                    this.thisService.updateById(sysUser);
                    // The nickname is returned so the client can show the binding without another
                    // request.
                    result.setObject(userInfo.getString("nickname")).setMessage("绑定成功");
                }
            }
        }
        return result;
    }

    @ApiOperation(value = "系统用户-生成验证码")
    @RequestMapping(value = "/createValidateCodeImg", method = RequestMethod.POST)
    @ApiImplicitParams({
            @ApiImplicitParam(name = "uid", value = "加密ID", required = true, paramType = "query")
    })
    public RetMsg<Object> createValidateCodeImg(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String uid = request.getParameter("uid");
        // t is the handle the client must send back as "t" to doLogin.
        String t = BaseUtil.getUUID();
        String kaptchaText = kaptchaProducer.createText();
        BufferedImage bi = kaptchaProducer.createImage(kaptchaText);
        // Stored under the same "_c" suffix that doLogin reads and deletes.
        shortCacheService.set(t + "_c", kaptchaText);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        ImageIO.write(bi, "jpeg", outputStream);
        // The JPEG bytes are Base64-encoded into a data URI for direct display.
        String baseCode = BaseEncoding.base64().encode(outputStream.toByteArray());
        JSONObject jo = new JSONObject();
        jo.put("t", t);
        jo.put("c", "data:image/jpg;base64,"+baseCode);
        // Both flags are sent so the client knows which login parameters to encrypt and whether to
        // show the captcha.
        jo.put("isDev", fastapiConfig.getIsDeveloper());
        jo.put("isVcode", fastapiConfig.getIsUseValidateCode());
        String objString = JSONObject.toJSONString(jo);
        // The whole payload is AES-encrypted with the MD5 of the client-supplied uid, so only the
        // caller holding uid can read t.
        return RetMsg.success().setObject(BaseUtil.encryptAES(objString, BaseUtil.encrypt16MD5(uid)));
    }

    @ApiOperation(value = "系统用户-获取微信登录信息")
    @RequestMapping(value = "/getQrCodeInfo", method = RequestMethod.POST)
    public RetMsg<Object> getQrCodeInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String k = request.getParameter("k");
        // A random key is used when k is absent.
        if(StringUtil.isEmpty(k)){
            k = BaseUtil.getUUID();
        }
        JSONObject jo = new JSONObject();
        jo.put("aid", fastapiConfig.getOpenAppId());
        jo.put("url", fastapiConfig.getOpenNotifyUrl());
        // The state embeds the current time so doWxLogin can enforce its five-minute window with
        // the same derived key.
        jo.put("state", BaseUtil.str2hex(BaseUtil.encryptAES(BaseUtil.datetime2str(new Date()), BaseUtil.encrypt16MD5(BaseUtil.encrypt16MD5(fastapiConfig.getOpenAppId())))));
        // The app id, notify URL and state are returned encrypted with the MD5 of k.
        return RetMsg.success(BaseUtil.encryptAES(JSONObject.toJSONString(jo), BaseUtil.encrypt16MD5(k)));
    }

    @ApiOperation(value = "系统用户-获取用户信息")
    @RequestMapping(value = "/getUserInfo", method = RequestMethod.POST)
    public RetMsg<Object> getUserInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
        User user = getCurrentUser(request);
        SysUser sysUser = this.thisService.getById(user.getId());
        JSONObject userInfo = new JSONObject();
        // The roles value is fixed to a single entry whatever roles the user holds.
        userInfo.put("roles", JSONArray.parseArray("['admin']"));
        userInfo.put("introduction", sysUser.getRemarks());
        // A default avatar is used when the user has no icon.
        userInfo.put("avatar", StringUtils.isEmpty(sysUser.getUserIcon()) ? "https://assets.example/title.jpg" : sysUser.getUserIcon());
        userInfo.put("name", sysUser.getUserName());
        userInfo.put("secret", user.getSecret());
        // The auth code must be set on the session user before getUserRouter, which receives that
        // user.
        String acode = this.thisService.getUserAuthCode(user.getId());
        user.setAuthCode(acode);
        JSONArray ja = this.sysRoleService.getUserRouter(user);
        userInfo.put("serverRouter", ja);
        // The base-36 code is sent as binary; "a" becomes 10, then "1010".
        userInfo.put("acode", new BigInteger(acode, 36).toString(2));
        String tokenMd5Key = BaseUtil.encrypt16MD5(user.getToken());
        // Encrypted with the MD5 of the session token, which the client already holds.
        return RetMsg.success().setObject(BaseUtil.encryptAES(JSONObject.toJSONString(userInfo), tokenMd5Key));
    }

    @ApiOperation(value = "系统用户-退出登录")
    @RequestMapping(value = "/doLogout", method = RequestMethod.POST)
    public RetMsg<Object> doLogout(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Removing the session entry makes the token unusable for later requests.
        sessionService.del(getCurrentToken(request));
        return RetMsg.success();
    }

    @ApiOperation(value = "系统用户-根据ID获取用户权限")
    @RequestMapping(value = "/getUserAuth", method = RequestMethod.POST)
    @ApiImplicitParams({
            @ApiImplicitParam(name = "id", value = "主键ID", required = true, paramType = "query")
    })
    public RetMsg<Object> getUserAuth(HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject jo = new JSONObject();
        User user = getCurrentUser(request);
        // The caller's own code is attached so getUserMeunFunc builds the menu tree from the
        // caller's rights.
        String b36str = this.thisService.getUserAuthCode(user.getId());
        user.setAuthCode(b36str);

        JSONArray result = this.sysRoleService.getUserMeunFunc(user);
        // The code of the target user, read from the id parameter, fills the checked state.
        String targetB36str = this.thisService.getUserAuthCode(Long.parseLong(request.getParameter("id")));
        BigInteger b36 = new BigInteger(targetB36str, 36);
        // The leading sentinel 1 is dropped, so character i-1 is the bit for code i; "a" gives
        // "1010", then "010".
        String b2 = b36.toString(2).substring(1);
        jo.put("result", result);
        jo.put("authCode", b2);
        return RetMsg.success(jo);
    }

    @ApiOperation(value = "系统用户-根据用户ID授权")
    @RequestMapping(value = "/setUserAuth", method = RequestMethod.POST)
    @ApiImplicitParams({
            @ApiImplicitParam(name = "id", value = "主键ID", required = true, paramType = "query"),
            @ApiImplicitParam(name = "authCode", value = "选中的权限码，即是input的name(逗号分隔)", required = true, paramType = "query")
    })
    public RetMsg<Object> setUserAuth(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String authCode = request.getParameter("authCode");
        String id = request.getParameter("id");
        List<Integer> authCodeList = Lists.newArrayList();
        // Codes are comma-separated integers; a non-numeric entry throws NumberFormatException.
        String[] authCodeArr = authCode.split(",");
        for (String ac : authCodeArr){
            authCodeList.add(Integer.parseInt(ac));
        }
        // The system code's binary length, minus its sentinel bit, gives how many authority codes
        // exist.
        BigInteger b36 = new BigInteger(cacheService.get("SYSTEM_AUTH_CODE").toString(), 36);
        String b2 = b36.toString(2);
        int codeCount = b2.length() - 1;

        StringBuffer bf2 = new StringBuffer();
        // The leading 1 keeps the bit string's length when it passes through BigInteger, which
        // would otherwise drop leading zeros.
        bf2.append("1");

        // Bit i is set only when i was selected; codes outside 1 to codeCount are ignored.
        for(int i = 1; i <= codeCount; ++i) {
            if (authCodeList.contains(i)) {
                bf2.append("1");
            } else {
                bf2.append("0");
            }
        }

        // For a system code "a" ("1010", three codes) and selection "1,3", the bits are "1101",
        // which is 13 and stored as "d".
        String authCode36 = new BigInteger(bf2.toString(), 2).toString(36);
        // The user is loaded first so only the auth code changes when it is written back.
        SysUser sysUser = this.thisService.getById(Long.parseLong(id));
        sysUser.setAuthCode(authCode36);
        this.thisService.updateById(sysUser);
        return RetMsg.success();
    }
}
