package com.android.recommend.db.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * Table of the session's schema that no screen reads or writes yet: only its key.
 */
@Entity
public class Corp {

    @Id(autoincrement = true)
    private Long id;

    public Corp(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
