/*
 * Holds a client's id and name. The id is a boxed Long, so it can be null.
 */
package br.com.obvono.android.domain;

public class Client {
    private Long id;
    private String name;

    public Client(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
