/*
 * Holds the ordered validator list for one validation step and builds the Validator step bound to
 * this meta; validators run in the order they were added.
 */
package com.privera.easyetl.extend.transfer.validator;

import com.privera.easyetl.core.TransferBaseMeta;
import com.privera.easyetl.core.TransferMeta;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class ValidatorsMeta extends TransferBaseMeta implements TransferMeta {

    private List<ValidatorMeta> validators = new ArrayList<>();

    public void add(ValidatorMeta validatorMeta) {
        validators.add(validatorMeta);
    }

    @Override
    public Object create() {
        Validator validator = new Validator();
        validator.setMeta(this);
        return validator;
    }
}
