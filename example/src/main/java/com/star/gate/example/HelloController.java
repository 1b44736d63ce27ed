/*
 * Sample controller: the class-level @Gate covers /hello, and @Gate(enabled = false) exempts
 * /open, just as the open method is exempt in GateIntercepterServiceTest.
 */
package com.star.gate.example;

import com.star.gate.Gate;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@Gate
@RestController
public class HelloController {

    @GetMapping("/hello")
    public String hello() {
        return "hello, you passed the gate";
    }

    @Gate(enabled = false)
    @GetMapping("/open")
    public String open() {
        return "open to all";
    }
}
