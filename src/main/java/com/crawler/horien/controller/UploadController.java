/*
 * Overrides the base uploader's image hook. The image is first content-checked on a downsized
 * temporary copy, optionally resized, then uploaded through a configured Qiniu client or
 * QiNiuUtils. The result is a JSON object with the url and, when asked, its size and dimensions.
 */
package com.crawler.horien.controller;

import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.util.MsgSecCheckUtils;
import com.crawler.res.common.ResConstant;
import com.crawler.res.common.UploaderBaseController;
import com.crawler.res.image.Image;
import com.crawler.res.qiniu.QiniuClient;
import com.crawler.res.utils.QiNiuUtils;
import com.crawler.utils.StringUtils;
import com.crawler.waf.annotations.ApiVersion;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import net.sf.json.JSONObject;

import org.apache.commons.io.FileUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

/**
 * 文件上传处理类
 *
 */
@RestController
@RequestMapping(value = {"/upload", "v{version}/upload"})
@ApiVersion(value = 1.0f)
public class UploadController extends UploaderBaseController {


    @Override
    protected JSONObject doImageUpload(
            CommonsMultipartFile multipartFile,
            Boolean showInfo, Integer width, Integer height
    ) throws Exception {
        // A missing width falls back to ResConstant.MAX_WIDTH, so a resize runs by default.
        if (width == null) {
            width = ResConstant.MAX_WIDTH;
        }

        if (height == null) {
            height = 0;
        }

        Image image = new Image(multipartFile);

        // The check copy is limited to 750x1334 and the 1024000 byte bound, and is written to a
        // temp file named with a unique id. A failed check throws SimpleException, so nothing is
        // uploaded, and the finally block deletes the temp file in both cases.
        ByteArrayOutputStream thumbOutStream = image.resize(750, 1334, 1024000);
        File thumb = new File(ResConstant.TEMP_PATH + StringUtils.uniqueId() + image.getFileName());
        if(!thumb.exists()) {
            try {
                thumb.createNewFile();
                FileUtils.copyInputStreamToFile(new ByteArrayInputStream(thumbOutStream.toByteArray()), thumb);

                if(!MsgSecCheckUtils.checkImage(thumb)) {
                    throw new SimpleException("\u56fe\u7247\u5185\u5bb9\u542b\u6709\u8fdd\u6cd5\u8fdd\u89c4\u5185\u5bb9");
                }
            } finally {
                FileUtils.deleteQuietly(thumb);
            }
        }

        byte[] bytes;
        // A positive width resizes to that width (height 0) under ResConstant.LIMIT_SIZE and
        // clears the image's temp data. A width of zero or below uploads the original bytes
        // unchanged.
        if (width > 0) {
            ByteArrayOutputStream outputStream = image.resize(width, 0, ResConstant.LIMIT_SIZE);
            image.removeTemp();
            bytes = outputStream.toByteArray();
        } else {
            bytes = multipartFile.getBytes();
        }



        String url = "";
        QiniuClient client = getQiniuClient();
        //如果有第三方客户端
        if (client != null) {
            url = client.upload(bytes, image.getFullName());
        } else {
            url = QiNiuUtils.upload(bytes, image.getFullName());
        }

        JSONObject result = new JSONObject();
        result.put("url", url);

        // A null showInfo counts as false. When it is true, QiNiuUtils.imageInfo is called on the
        // uploaded url to fill size, width and height.
        if (showInfo != null && showInfo) {
            JSONObject info = QiNiuUtils.imageInfo(url);
            result.put("size", info.get("size"));
            result.put("width", info.get("width"));
            result.put("height", info.get("height"));
        }

        return result;
    }

}
