/*
 * Exposes file endpoints under /sys/sys-file: uploads, downloads, table export and object storage
 * through the injected COS client. Local uploads are saved under the configured upload path, in an
 * "editor" or "local" subfolder, with a UUID name that keeps the original's last dot-separated
 * suffix; the matching download endpoints read those names back. tableExport writes an xls or pdf
 * into the temp folder and returns its name hex-encoded, which downloadLayExport decodes before
 * reading the file. The COS uploads first store each file locally and then put it under a public
 * or private key; a private key is later exchanged for a presigned URL by getPri4cosUrl.
 */
package cn.bratavel.fastapi.base.controller;

import cn.bratavel.fastapi.base.object.EditorData;
import cn.bratavel.fastapi.base.object.EditorObj;
import cn.bratavel.fastapi.base.object.LayTable;
import cn.bratavel.fastapi.config.FastApiConfig;
import cn.bratavel.fastapi.file.XlsData;
import cn.bratavel.fastapi.file.config.UploadResult;
import cn.bratavel.fastapi.file.service.FileService;
import cn.bratavel.fastapi.object.RetMsg;
import cn.bratavel.fastapi.util.BaseUtil;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.itextpdf.text.PageSize;
import com.qcloud.cos.COSClient;
import com.qcloud.cos.model.PutObjectRequest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.joda.time.DateTime;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * POST set here is combined by Spring with each method's own mapping, so endpoints that declare
 * GET are matched by their union of methods.
 */
@Controller
@Api(tags = "文件管理-文件操作")
@RequestMapping(value = "/sys/sys-file" ,method = RequestMethod.POST)
public class FileController extends BaseController {
	

	/**
	 * Supplies every path, the server address and the bucket and region names the endpoints build
	 * strings from.
	 */
	@Resource
	private FastApiConfig config;
	@Resource
	private FileService fileService;
	@Resource
	private Environment environment;
	/**
	 * One shared client used by all COS endpoints for both putObject and presigned URLs.
	 */
	@Resource
	private COSClient cosClient;
	
	@RequestMapping(value = "/upload4editor")
	@ResponseBody
	@ApiOperation(value = "LayEditor编辑器文件上传(单文件)")
	public EditorObj upload4editor(MultipartHttpServletRequest request, HttpServletResponse response) throws Exception {
		EditorObj retMsg = new EditorObj();
		// Only the first file under the "file" parameter is stored; any others are ignored.
		List<MultipartFile> files = request.getFiles("file");
		if(files.size() > 0) {
			// The configured upload path is concatenated with no separator, so it must end with
			// one for "editor" to become a subfolder; download4editor relies on the same layout.
			String basePath = config.getUploadLocalPath() + "editor";
			MultipartFile file = files.get(0);
			String oldName = file.getOriginalFilename();
			String[] oldNameArr = oldName.split("\\.");
			// The suffix is the last piece after splitting on dots: "a.tar.gz" gives "gz";
			// "readme" has no dot, so the whole name becomes the suffix and the file is saved as
			// "<uuid>.readme".
			String fileSuffixName = oldNameArr[oldNameArr.length - 1];
			String newName = BaseUtil.getUUID() + "." + fileSuffixName;
			File target = new File(basePath + "/" + newName);
			// Creates the folder on the first upload; mkdirs' result is not checked, so a failure
			// only shows up when transferTo throws.
			if (!target.getParentFile().exists()){
				target.getParentFile().mkdirs();
	        }
			file.transferTo(target);
			EditorData data = new EditorData();
			// The absolute src points at download4editor, which serves the file back by the
			// generated name, not the original one.
			data.setSrc(config.getServerAddress() + "/sys/sys-file/download4editor/" + newName);
			data.setTitle(oldName);
			// Code 0 means success and code 1 an empty upload, carried in the EditorObj reply
			// rather than as an HTTP status.
			retMsg.setCode(0);
			retMsg.setMsg("上传成功");
			retMsg.setData(data);
		} else {
			retMsg.setCode(1);
			retMsg.setMsg("上传文件不能为空");
		}
		return retMsg;
	}
	
	@RequestMapping(value = "/upload4local")
	@ResponseBody
	@ApiOperation(value = "本地文件上传")
	public RetMsg<List<UploadResult>> upload4local(MultipartHttpServletRequest request, HttpServletResponse response) throws Exception {
		// With no files the loop does nothing and a success with an empty list is returned, unlike
		// upload4editor's error code.
		List<UploadResult> retList = Lists.newArrayList();
		List<MultipartFile> files = request.getFiles("file");
		String basePath = config.getUploadLocalPath() + "local";
		for(MultipartFile file : files) {
			String oldName = file.getOriginalFilename();
			String[] oldNameArr = oldName.split("\\.");
			String fileSuffixName = oldNameArr[oldNameArr.length - 1];
			String newName = BaseUtil.getUUID() + "." + fileSuffixName;
			File target = new File(basePath + "/" + newName);
			if (!target.getParentFile().exists()){
				target.getParentFile().mkdirs();
	        }
			file.transferTo(target);
			UploadResult ur = new UploadResult();
			ur.setFileName(newName);
			// Size is in whole kilobytes, truncated by integer division: 1500 bytes gives 1 and
			// 900 bytes gives 0.
			ur.setFileSize(file.getSize() / 1024);
			// Unlike the editor upload, the src is relative to the server and not prefixed with
			// the server address.
			ur.setFileSrc("/sys/sys-file/download4local/" + newName);
			ur.setFileType(fileSuffixName);
			ur.setGroupName("local");
			ur.setOrgnlFileName(oldName);
			retList.add(ur);
		}
		return RetMsg.success(retList);
	}
	
	
	@RequestMapping(value = "/download4editor/{fileName}",method = RequestMethod.GET)
    @ApiOperation(value = "编辑器文件下载")
    public ResponseEntity<byte[]> download4editor(HttpServletRequest request, HttpServletResponse response,
                                       @PathVariable String fileName) throws Exception {
        String filePath = config.getUploadLocalPath() + "editor/" + fileName;
        // The whole file is read into memory; a missing name makes Files.readAllBytes throw, and
        // the exception propagates out of the handler.
        byte[] content = Files.readAllBytes(Paths.get(filePath));
        HttpHeaders headers = new HttpHeaders();
        // The name's UTF-8 bytes are reinterpreted as ISO-8859-1 characters, so each byte becomes
        // one header character and the raw UTF-8 bytes reach the client unchanged.
        headers.setContentDispositionFormData("attachment", new String(fileName.getBytes("UTF-8"), "iso-8859-1"));
        headers.setContentType(MediaType.APPLICATION_OCTET_STREAM);
        return new ResponseEntity<byte[]>(content, headers, HttpStatus.OK);
    }
	
	@RequestMapping(value = "/download4local/{fileName}",method = RequestMethod.GET)
    @ApiOperation(value = "本地文件下载")
    public ResponseEntity<byte[]> download4local(HttpServletRequest request, HttpServletResponse response,
                                       @PathVariable String fileName) throws Exception {
        String filePath = config.getUploadLocalPath() + "local/" + fileName;
        byte[] content = Files.readAllBytes(Paths.get(filePath));
        HttpHeaders headers = new HttpHeaders();
        headers.setContentDispositionFormData("attachment", new String(fileName.getBytes("UTF-8"), "iso-8859-1"));
        headers.setContentType(MediaType.APPLICATION_OCTET_STREAM);
        return new ResponseEntity<byte[]>(content, headers, HttpStatus.OK);
    }
	
	@RequestMapping(value = "/openPdf4js/{fileName}",method = RequestMethod.GET)
    @ApiOperation(value = "openPdf4js")
    public void openPdf4js(HttpServletRequest request, HttpServletResponse response,
                                       @PathVariable String fileName) throws Exception {
        // Reads from the same temp folder that tableExport writes to; no content type or
        // disposition header is set before the bytes are written.
        String filePath = config.getTempFolder() + "/" + fileName;
        byte[] content = Files.readAllBytes(Paths.get(filePath));
        OutputStream outputStream = response.getOutputStream();
        outputStream.write(content);
        outputStream.flush();
        // The response stream is closed here, so nothing more can be written to the response after
        // this call.
        outputStream.close();
    }
	
	@RequestMapping(value = "/tableExport")
	@ApiOperation(value = "tableExport")
	@ResponseBody
	public RetMsg<Object> tableExport(HttpServletRequest request, HttpServletResponse response, @RequestBody LayTable layTable) throws Exception {
		// 只取表名的文件名部分，导出文件留在临时目录内
		String tableName = new File(layTable.getTableName().trim()).getName();
		// The user id prefix keeps exports of different users apart and is stripped again by
		// downloadLayExport.
		String currentUserId = getCurrentId(request).toString();
		String dateTime = new DateTime().toString("yyyyMMddHHmmss");
		// For user 7 and table "orders" this gives "7_orders_<14-digit timestamp>.", with the
		// extension added by the branch below.
		String fullName = currentUserId + "_" + tableName + "_" + dateTime + ".";
		// A file type other than "xls" or "pdf" writes no file, yet the name with its trailing dot
		// is still returned.
		if("xls".equals(layTable.getFileType())) {
			fullName += "xls";
			List<XlsData> xlsDataList = Lists.newArrayList();
			XlsData xlsData = new XlsData();
			// The sheet name takes the untrimmed table name, while the file name uses the trimmed
			// bare name.
			xlsData.setSheetName(layTable.getTableName());
			List<List<String>> dataList = layTable.getDataList();
			// Row 0 of dataList is the header row, so the list must hold at least one row or
			// get(0) throws.
			xlsData.setTitleList(dataList.get(0));
			List<LinkedHashMap<String, String>> rowDataList = Lists.newArrayList();
			int n = 0;
			for(List<String> list : dataList) {
				if(n != 0) {
					int i = 0;
					LinkedHashMap<String, String> temp = new LinkedHashMap<>();
					for(String s : list) {
						i++;
						// Columns are keyed c1, c2, … by position: row ["a","b"] becomes {c1=a,
						// c2=b}, and the LinkedHashMap keeps that column order.
						temp.put("c" + i, s);
					}
					rowDataList.add(temp);
				}
				n++;
			}
			xlsData.setDataList(rowDataList);
			xlsDataList.add(xlsData);
			RetMsg<HSSFWorkbook> rm = fileService.exportXLS(xlsDataList);
			// Try-with-resources closes both the workbook and the output stream, even when write
			// fails.
			try (HSSFWorkbook wk = rm.getObject(); FileOutputStream out = new FileOutputStream(new File(config.getTempFolder() + "/" + fullName))) {
				wk.write(out);
			}
		} else if("pdf".equals(layTable.getFileType())) {
			fullName += "pdf";
			String targetPdf = config.getTempFolder() + "/" + fullName;
			Map<String, Object> dataMap = Maps.newHashMap();
			List<List<String>> dataList = layTable.getDataList();
			// The keys "titleList" and "dataList" are the names the normal-table.html template
			// receives through dataMap.
			dataMap.put("titleList", dataList.get(0));
			List<List<String>> rowDataList = Lists.newArrayList();
			int n = 0;
			for(List<String> list : dataList) {
				if(n != 0) {
					rowDataList.add(list);
				}
				n++;
			}
			dataMap.put("dataList", rowDataList);
			fileService.exportPdf("laytable/normal-table.html", dataMap, targetPdf, PageSize.A4, "", true, null);
		}
		// Hex encoding lets the name, which may hold non-ASCII table names, travel as one path
		// segment to downloadLayExport, which reverses it with hex2str.
		return RetMsg.success(BaseUtil.str2hex(fullName));
	}
	
	@RequestMapping(value = "/downloadLayExport/{fileName}",method = RequestMethod.GET)
    @ApiOperation(value = "downloadLayExport")
    public ResponseEntity<byte[]> downloadLayExport(HttpServletRequest request, HttpServletResponse response,
                                       @PathVariable String fileName) throws Exception {
		// only the bare file name is used, so the decoded value cannot leave the temp folder
		fileName = new File(BaseUtil.hex2str(fileName)).getName();
        String filePath = config.getTempFolder() + "/" + fileName;
        byte[] content = Files.readAllBytes(Paths.get(filePath));
        // Drops everything up to the first underscore, so "7_orders_….xls" is offered as
        // "orders_….xls"; with no underscore indexOf gives -1 and the name is kept whole.
        fileName = fileName.substring(fileName.indexOf("_") + 1);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentDispositionFormData("attachment", new String(fileName.getBytes("UTF-8"), "iso-8859-1"));
        headers.setContentType(MediaType.APPLICATION_OCTET_STREAM);
        return new ResponseEntity<byte[]>(content, headers, HttpStatus.OK);
    }
	
	@RequestMapping(value = "/uploadPub4cos")
	@ResponseBody
	@ApiOperation(value = "腾讯云cos文件上传（公共上传）")
	public RetMsg<List<UploadResult>> uploadPub4cos(MultipartHttpServletRequest request, HttpServletResponse response) throws Exception {
		List<UploadResult> retList = Lists.newArrayList();
		List<MultipartFile> files = request.getFiles("file");
		// The local copy stays in the "local" folder after upload; the same file object is what
		// putObject sends.
		String basePath = config.getUploadLocalPath() + "local";
		for(MultipartFile file : files) {
			String oldName = file.getOriginalFilename();
			String[] oldNameArr = oldName.split("\\.");
			String fileSuffixName = oldNameArr[oldNameArr.length - 1];
			String newName = BaseUtil.getUUID() + "." + fileSuffixName;
			File target = new File(basePath + "/" + newName);
			if (!target.getParentFile().exists()){
				target.getParentFile().mkdirs();
	        }
			file.transferTo(target);
			// Key layout is <cosBasePath>/public/<uuid>.<suffix>; uploadPri4cos uses /private/ in
			// the same place.
			String key = config.getCosBasePath() + "/public/" + newName;
			PutObjectRequest putObjectRequest = new PutObjectRequest(config.getCosBucket(), key, target);
			cosClient.putObject(putObjectRequest);
			// The URL is composed from bucket, region and key in COS's public endpoint form rather
			// than returned by the client.
			String url = "https://" + config.getCosBucket() + ".cos." + config.getCosRegion() + ".myqcloud.com/" + key;
			UploadResult ur = new UploadResult();
			ur.setFileName(newName);
			ur.setFileSize(file.getSize() / 1024);
			ur.setFileSrc(url);
			ur.setFileType(fileSuffixName);
			ur.setGroupName("cos");
			ur.setOrgnlFileName(oldName);
			retList.add(ur);
		}
		return RetMsg.success(retList);
	}
	
	
	@RequestMapping(value = "/uploadPri4cos")
	@ResponseBody
	@ApiOperation(value = "腾讯云cos文件上传（私有上传）")
	public RetMsg<List<UploadResult>> uploadPri4cos(MultipartHttpServletRequest request, HttpServletResponse response) throws Exception {
		List<UploadResult> retList = Lists.newArrayList();
		List<MultipartFile> files = request.getFiles("file");
		String basePath = config.getUploadLocalPath() + "local";
		for(MultipartFile file : files) {
			String oldName = file.getOriginalFilename();
			String[] oldNameArr = oldName.split("\\.");
			String fileSuffixName = oldNameArr[oldNameArr.length - 1];
			String newName = BaseUtil.getUUID() + "." + fileSuffixName;
			File target = new File(basePath + "/" + newName);
			if (!target.getParentFile().exists()){
				target.getParentFile().mkdirs();
	        }
			file.transferTo(target);
			String key = config.getCosBasePath() + "/private/" + newName;
			PutObjectRequest putObjectRequest = new PutObjectRequest(config.getCosBucket(), key, target);
			cosClient.putObject(putObjectRequest);
			UploadResult ur = new UploadResult();
			ur.setFileName(newName);
			ur.setFileSize(file.getSize() / 1024);
			// Returns the object key instead of a URL; clients pass this key to getPri4cosUrl to
			// get a time-limited link.
			ur.setFileSrc(key);
			ur.setFileType(fileSuffixName);
			ur.setGroupName("cos");
			ur.setOrgnlFileName(oldName);
			retList.add(ur);
		}
		return RetMsg.success(retList);
	}
	
	@RequestMapping(value = "/uploadPubUrl4cos")
	@ResponseBody
	@ApiOperation(value = "腾讯云cos文件上传（公共上传）-上传url对应的文件")
	public RetMsg<List<UploadResult>> uploadPubUrl4cos(MultipartHttpServletRequest request, HttpServletResponse response) throws Exception {
		String fileUrls = request.getParameter("fileUrls");
		// fileUrls is one comma-separated parameter, split into one URL per element.
		List<String> fileList = BaseUtil.strToStrList(fileUrls, ",");
		List<UploadResult> retList = Lists.newArrayList();
		String basePath = config.getUploadLocalPath() + "local";
		for(String fileUrl : fileList) {
			String fileSuffixName = fileUrl.lastIndexOf(".") < 0 ? "" : fileUrl.substring(fileUrl.lastIndexOf("."));
			String newName = BaseUtil.getUUID() + fileSuffixName;
			File target = new File(basePath + "/" + newName);
			if (!target.getParentFile().exists()){
				target.getParentFile().mkdirs();
	        }
			// 连接时（包括重定向）只允许公网地址
			try (CloseableHttpClient httpClient = HttpClientBuilder.create().setDnsResolver(FileController::publicAddresses).build()) {
				HttpGet httpGet = new HttpGet(fileUrl);
				CloseableHttpResponse rep = httpClient.execute(httpGet);
				HttpEntity  httpEntity = rep.getEntity();
				InputStream inputStream = httpEntity.getContent();
				// Whatever body the response carries is copied to the target file, replacing any
				// existing file.
				FileUtils.copyInputStreamToFile(inputStream, target);
			}
			String key = config.getCosBasePath() + "/public/" + newName;
			PutObjectRequest putObjectRequest = new PutObjectRequest(config.getCosBucket(), key, target);
			cosClient.putObject(putObjectRequest);
			String url = "https://" + config.getCosBucket() + ".cos." + config.getCosRegion() + ".myqcloud.com/" + key;
			UploadResult ur = new UploadResult();
			ur.setFileName(newName);
			// Size comes from the downloaded file on disk, since there is no multipart size to
			// read.
			ur.setFileSize(target.length() / 1024);//kb
			ur.setFileSrc(url);
			ur.setFileType(fileSuffixName);
			ur.setGroupName("cos");
			// A URL has no uploaded file name, so the generated name also fills the original-name
			// field.
			ur.setOrgnlFileName(newName);
			retList.add(ur);
		}
		return RetMsg.success(retList);
	}
	
	@RequestMapping(value = "/getPri4cosUrl")
	@ResponseBody
	@ApiOperation(value = "获取文件签名地址")
	public RetMsg<Object> getPri4cosUrl(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String key = request.getParameter("key");
		// The arguments ask for a time ten minutes after now, which becomes the presigned URL's
		// expiry.
		Date expiration = BaseUtil.getAfter(new Date(), "minute", 10);
		URL url = cosClient.generatePresignedUrl(config.getCosBucket(), key, expiration);
		return RetMsg.success(url.toString());
	}

	/**
	 * 解析主机地址，本机、内网、链路本地和组播地址不允许访问
	 */
	private static InetAddress[] publicAddresses(String host) throws UnknownHostException {
		InetAddress[] addresses = InetAddress.getAllByName(host);
		for (InetAddress address : addresses) {
			if (address.isLoopbackAddress() || address.isSiteLocalAddress() || address.isLinkLocalAddress() || address.isAnyLocalAddress()
					|| address.isMulticastAddress() || address instanceof Inet6Address && (address.getAddress()[0] & 0xfe) == 0xfc) {
				throw new UnknownHostException("不允许访问的地址：" + host);
			}
		}
		return addresses;
	}
}
