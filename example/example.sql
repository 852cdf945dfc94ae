-- The README's example: one hospital user and one function mapping.
-- User his01 of hospital H0001, password 123456: ENCPWD is HISUtil.MD5('his01', '123456').
REPLACE INTO HIS_USER (LOGINID, USERID, USERNAME, ENCPWD, YXBZ, YYBH, AAB001, BAE001, OPERTYPE2, DEPTNAME)
VALUES ('his01', 'his01', '示例操作员', 'e4ee72c6cbfca354ba838e499cab5349', '1', 'H0001', 'U0001', '430100', '1', '信息科');

-- Function his: the row FUNCID = FUNCNO routes it to hisFucntionService; FN 1 is the HIS login;
-- FN 2 selects a user (its USERID param read as LOGINID) into the data set USER.
REPLACE INTO HIS_FMMAPPING (FUNCNO, FUNCID, STEPINDEX, ACTIONTYPE, ACTIONID, INPARAMS, DATASETNAME) VALUES
  ('his', 'his', 0, 'SERVICE', 'hisFucntionService.execute', NULL, NULL),
  ('his', '1', 1, 'SERVICE', 'hisFucntionService.execute', NULL, NULL),
  ('his', '2', 1, 'SELECT', 'HISAPP.LOGIN_Q', 'USERID|LOGINID', 'USER');
