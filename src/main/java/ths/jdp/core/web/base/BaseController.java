package ths.jdp.core.web.base;

/**
 * Controller基类（与ths.jdp.core.web.BaseController相同）
 */
public class BaseController extends ths.jdp.core.web.BaseController {
}
