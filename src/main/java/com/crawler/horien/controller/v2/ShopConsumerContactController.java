/*
 * REST endpoints under /v{version}/shop/consumer/contacts let the signed-in consumer list, read,
 * add, edit, mark as default and delete their own delivery addresses. Every handler takes the
 * caller's id from ConsumerUcManager and hands persistence to ShopConsumerContactService. Reads by
 * id answer null for a contact owned by someone else, while edits, default changes and deletes
 * throw SimpleException when the contact is missing or foreign. Insert and modify both go through
 * save, with the controller deciding the id and owner.
 */
package com.crawler.horien.controller.v2;

import com.crawler.horien.common.ConsumerUcManager;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.shop.dto.ShopConsumerContactDto;
import com.crawler.horien.shop.model.ShopConsumerContact;
import com.crawler.horien.shop.service.ShopConsumerContactService;
import com.crawler.vo.ItemsVo;
import com.crawler.waf.annotations.ApiVersion;

import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController("v2ShopConsumerContactController")
@RequestMapping("/v{version}/shop/consumer/contacts")
@ApiVersion(2.0f)
public class ShopConsumerContactController {

    @Autowired
    private ShopConsumerContactService shopConsumerContactService;

    /**
     * 收货地址列表
     */
    @RequestMapping(method = RequestMethod.GET)
    public ItemsVo list() {
        // The list is always scoped to the caller's id, so no request parameter can widen it to
        // other consumers.
        List<ShopConsumerContact> list = shopConsumerContactService.findAll(ConsumerUcManager.getUserId());
        return new ItemsVo(list);
    }

    /**
     * 获取收货地址
     */
    @RequestMapping(value = "/{id:\\d+}", method = RequestMethod.GET)
    public ShopConsumerContact get(@PathVariable("id") Long id) {
        ShopConsumerContact contact = shopConsumerContactService.get(id);
        // A contact owned by another consumer is replaced with null, so the response looks the
        // same as for an id that does not exist.
        if (contact != null) {
            //只能查看自己的地址
            if (!ConsumerUcManager.getUserId().equals(contact.getConsumerId())) {
                contact = null;
            }
        }
        return contact;
    }

    /**
     * 默认收货地址
     */
    @RequestMapping(value = "/default", method = RequestMethod.GET)
    public ShopConsumerContact findDefault() {
        // Which contact counts as the default is decided by the service; this handler only
        // supplies the caller's id.
        return shopConsumerContactService.findDefault(ConsumerUcManager.getUserId());
    }

    /**
     * 新增收货地址
     */
    @RequestMapping(method = RequestMethod.POST)
    public void insert(@RequestBody ShopConsumerContact address) {
        // Overwriting id, delFlag and consumerId means the request body cannot choose the record
        // id, the deleted flag or the owner; the record is always saved for the caller.
        address.setId(null);
        address.setDelFlag(0);
        address.setConsumerId(ConsumerUcManager.getUserId());
        shopConsumerContactService.save(address);
    }

    /**
     * 修改收货地址
     */
    @RequestMapping(method = RequestMethod.PUT)
    public void modify(@RequestBody ShopConsumerContactDto contactDto) {
        Long id = contactDto.getId();
        // The stored record is loaded first so that ownership can be checked before any field from
        // the body is applied.
        ShopConsumerContact userContact = shopConsumerContactService.get(id);
        if (userContact == null) {
            throw new SimpleException("操作的收货地址不存在或已删除");
        }
        if (!ConsumerUcManager.getUserId().equals(userContact.getConsumerId())) {
            throw new SimpleException("只能修改自己的地址");
        }
        // Spring's copyProperties copies every same-named readable property from the DTO onto the
        // loaded entity, null values included. A field left empty in the body therefore overwrites
        // the stored value. Resetting the id afterwards keeps the save aimed at the record that
        // passed the ownership check.
        BeanUtils.copyProperties(contactDto, userContact);
        userContact.setId(id);
        shopConsumerContactService.save(userContact);
    }

    /**
     * 设为默认收货地址
     */
    @RequestMapping(value = "/{id}/default", method = RequestMethod.PUT)
    public void setDetault(@PathVariable("id") Long id) {
        ShopConsumerContact userContact = shopConsumerContactService.get(id);
        if (userContact == null) {
            throw new SimpleException("操作的收货地址不存在或已删除");
        }
        if (!ConsumerUcManager.getUserId().equals(userContact.getConsumerId())) {
            throw new SimpleException("只能修改自己的地址");
        }
        // A contact that is already the default returns without a save, so repeating the call
        // writes nothing.
        if (userContact.isDefault()) {
            return;
        }
        userContact.setDefault(true);
        shopConsumerContactService.save(userContact);
    }

    /**
     * 删除收货地址
     */
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
    public void delete(@PathVariable("id") Long id) {
        ShopConsumerContact userContact = shopConsumerContactService.get(id);
        if (userContact == null) {
            throw new SimpleException("操作的收货地址不存在或已删除");
        }
        if (!ConsumerUcManager.getUserId().equals(userContact.getConsumerId())) {
            throw new SimpleException("只能删除自己的地址");
        }
        // The loaded entity is passed to delete, not the raw path id, so the record removed is the
        // one whose owner was just checked.
        shopConsumerContactService.delete(userContact);
    }
}
